/*
 * Shared byte-level helpers for T809 frames. Outgoing frames are built unescaped, given a CRC by
 * check over the bytes between the delimiters, then passed through escapeData. Incoming frames go
 * through reverseEscapeData, after which getHeader and getMessageID read fields at fixed offsets
 * counted from the leading '['. getMessageID also undoes body encryption by calling encrypt, which
 * XORs a key stream, so the same call both encrypts and decrypts. The remaining helpers turn
 * dates, times and integers into bytes, build name strings from IDs and read a file into memory.
 */
package cn.com.allevel.vms.protocols.tcp.T809.util;

import cn.com.allevel.vms.common.exception.ProtocolEscapeExeption;
import cn.com.allevel.vms.common.util.ByteUtil;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_Util {

	private static Log log = LogFactory.getLog(T809_Util.class);

	/**
	 * These prefixes pad a hex ID to four digits in hexToUpperCaseString: L1 is used for a
	 * one-digit ID, L4 for a four-digit one.
	 */
	private static final String HEX_NAME_L4 = "T809_0x";
	private static final String HEX_NAME_L3 = "T809_0x0";
	private static final String HEX_NAME_L2 = "T809_0x00";
	private static final String HEX_NAME_L1 = "T809_0x000";

	/**
	 * 时间变成byte[]
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static byte[] time2byte(String hour, String minute, String second) {
		// Keeps only the low byte of each value, so "13","05","09" gives {0x0D,0x05,0x09}; values
		// over 255 lose their high bits, and non-numeric text throws NumberFormatException.
		byte[] timebyte = new byte[4];
		byte[] hourbytes = T809_Util
				.Integer2HexBytes(Integer.parseInt(hour), 4);
		byte[] minutebytes = T809_Util.Integer2HexBytes(
				Integer.parseInt(minute), 4);
		byte[] secondbytes = T809_Util.Integer2HexBytes(
				Integer.parseInt(second), 4);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(hourbytes[3]);
			bos.write(minutebytes[3]);
			bos.write(secondbytes[3]);
			timebyte = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			log.warn("", e);
		}
		return timebyte;
	}

	/**
	 * 日期转换为系统格式
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static byte[] date2byte(String year, String month, String day) {
		// The result is day, month, then the year as two big-endian bytes: "2015","3","7" gives
		// {0x07,0x03,0x07,0xDF}, since 2015 is 0x07DF.
		byte[] datebytes = new byte[4];
		byte[] daybytes = T809_Util.Integer2HexBytes(Integer.parseInt(day), 4);
		byte[] monthbytes = T809_Util.Integer2HexBytes(
				Integer.parseInt(month), 4);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] yearbytes = T809_Util.Integer2HexBytes(Integer.parseInt(year), 4);
		try {
			bos.write(daybytes[3]);
			bos.write(monthbytes[3]);
			bos.write(yearbytes[2]);
			bos.write(yearbytes[3]);
			datebytes = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			log.warn("", e);
		}
		return datebytes;
	}

	/**
	 * 将Integer型转换成长度为4的byte[]
	 * 
	 * @param src
	 *            :Integer型数值
	 * @param size
	 *            :数组大小
	 * @return
	 */
	public static byte[] Integer2HexBytes(int src, int size) {
		// Writes the low size bytes of src big-endian from index 0: 0x1234 with size 4 gives
		// {0x00,0x00,0x12,0x34}, and with size 2 gives {0x12,0x34,0,0}; the array is always four
		// long, so size must be at most 4.
		byte[] datas = new byte[4];
		for (int i = size - 1; i >= 0; i--) {
			datas[size - 1 - i] = (byte) ((src >> (8 * i)) & 0xff);
		}
		return datas;
	}

	/**
	 * 
	 * @param key
	 *            加密密钥:4Byte
	 * @param buffer
	 *            输入/输出缓冲区
	 * @param M1
	 *            加密因子M1
	 * @param IA1
	 *            加密因子IA1
	 * @param IC1
	 *            加密因子IC1
	 * @return :加密后的字节数组
	 */
	public static byte[] encrypt(int key, byte[] buffer, int M1, int IA1,
			int IC1) {
		int size = buffer.length;
		long lkey = key;
		// A zero key or modulus is replaced by 1, so the modulo below never divides by zero.
		if (0 == key) {
			key = 1;
		}
		int mKey = M1;
		if (0 == mKey) {
			mKey = 1;
		}
		// Linear congruential key stream: each step reads key as unsigned 32 bits, sets key = IA1
		// * (key mod M1) + IC1 with int wrap-around, and XORs the byte with bits 20-27 of the new
		// key. XORing with the same stream restores the input, and the buffer is changed in place
		// and returned.
		for (int idx = 0; idx < size; idx++) {
			byte[] bkey = BytesUtil.int2bytes4(key);
			long templkey = getUnsignedLong(bkey, 0);
			int temp = (int) (templkey % mKey) & 0xffffffff;
			lkey = IA1 * temp + IC1;
			key = (int) lkey;
			buffer[idx] = (byte) (buffer[idx] ^ ((key >> 20) & 0xff));
		}
		return buffer;
	}

	/**
	 * 将无符号int 转成long
	 * 
	 * @param buf
	 * @param index
	 * @return
	 */
	private static long getUnsignedLong(byte[] buf, int index) {
		// Combines the bytes little-endian, so {0x01,0x02,0x03,0x04} gives 0x04030201; the final
		// mask keeps a top byte of 0x80 or more from making the result negative.
		int firstByte = 0x000000FF & ((int) buf[index]);
		int secondByte = 0x000000FF & ((int) buf[index + 1]);
		int thirdByte = 0x000000FF & ((int) buf[index + 2]);
		int fourthByte = 0x000000FF & ((int) buf[index + 3]);
		long unsignedLong = (firstByte | (secondByte << 8)
				| (thirdByte << 16) | (fourthByte << 24)) & 0xFFFFFFFFL;
		return unsignedLong;
	}

	/**
	 * 获取相应的业务数据类型
	 * 
	 * @param data
	 * @return
	 */
	public static int getMessageID(byte[] data, int[] codes) {
		// data is an unescaped frame starting with '[', so the ID sits at offset 9, after the
		// start byte, the 4-byte length and the 4-byte serial. Working on the copy edata leaves
		// the caller's array unchanged.
		byte[] id = BytesUtil.getWord(9, data);
		byte[] edata = new byte[data.length];
		System.arraycopy(data, 0, edata, 0, data.length);
		// 获取消息类型
		int mid = BytesUtil.parseBytesToInt(id);

		// 检测是否加密
		if (BytesUtil.getByte(18, data) == 1) {
			// With the flag at 18 set to 1, the key is at 19-22 and the body runs from 23 up to
			// the last three bytes (the two CRC bytes and ']'); codes supplies M1, IA1 and IC1 in
			// that order.
			int key = BytesUtil.parseBytesToInt(BytesUtil.cutBytes(19, 4, data));
			byte[] body = BytesUtil.cutBytes(23, data.length - 26, data);
			byte[] ebody = T809_Util.encrypt(key, body, codes[0], codes[1],
					codes[2]);
			System.arraycopy(ebody, 0, edata, 23, ebody.length);
		}
		byte[] cid = null;
		// For group IDs the sub-type is read from the decrypted body: at frame offset 23 for
		// 0x1300 and 0x9300, otherwise at 45, which is 23 plus the 21-byte vehicle number and
		// 1-byte colour. Any other ID is returned unchanged.
		switch (mid) {
		case 0x1200:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x1300:
			cid = BytesUtil.getWord(23, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x1400:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x1500:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x1600:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x9200:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x9300:
			cid = BytesUtil.getWord(23, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x9400:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x9500:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		case 0x9600:
			cid = BytesUtil.getWord(45, edata);
			mid = BytesUtil.parseBytesToInt(cid);
			break;
		default:
			break;
		}

		return mid;
	}

	/**
	 * 数据转义
	 * 
	 * @param data
	 *            :未转义前的消息包
	 * @return
	 */
	public static byte[] escapeData(byte[] data) {
		// '[' becomes 'Z',0x01, 'Z' becomes 'Z',0x02, ']' becomes '^',0x01 and '^' becomes
		// '^',0x02, while other bytes are copied, so output grows one byte per special byte.
		// Delimiters must be added after this call, or they would be escaped too.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '[') {
				bos.write('Z');
				bos.write(0x01);
			} else if (data[i] == 'Z') {
				bos.write('Z');
				bos.write(0x02);
			} else if (data[i] == ']') {
				bos.write('^');
				bos.write(0x01);
			} else if (data[i] == '^') {
				bos.write('^');
				bos.write(0x02);
			} else {
				bos.write(data[i]);
			}
		}
		byte[] escapedDatabytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			log.warn("", e);
		}
		return escapedDatabytes;
	}

	/**
	 * 逆向转义接收到的消息
	 * 
	 * @param data
	 *            :接收到的消息包
	 * @return
	 * @throws ProtocolEscapeExeption
	 */
	public static byte[] reverseEscapeData(byte[] data)
			throws ProtocolEscapeExeption {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] reverseEscapedDatabytes = null;
		// Input must start with '[' and end with ']', or a ProtocolEscapeExeption carrying the
		// data as a BCD string is thrown; an empty array fails at data[0] instead.
		if (data[0] == '[') {
			bos.write('[');
			// The loop stops before the last byte, so data[i + 1] reads at most the closing ']'. A
			// 0x5A or 0x5E followed by 0x01 or 0x02 collapses to one byte and skips the second;
			// followed by anything else, it is copied as is.
			for (int i = 1; i < data.length - 1; i++) {
				switch (data[i]) {
				case 0x5a:
					if (data[i + 1] == 0x01) {
						bos.write('[');
						i += 1;
					} else if (data[i + 1] == 0x02) {
						bos.write('Z');
						i += 1;
					} else
						bos.write(data[i]);
					break;
				case 0x5e:
					if (data[i + 1] == 0x01) {
						bos.write(']');
						i += 1;
						break;
					} else if (data[i + 1] == 0x02) {
						bos.write('^');
						i += 1;
						break;
					} else
						bos.write(data[i]);
					break;
				default:
					bos.write(data[i]);
					break;
				}
			}
			if (data[data.length - 1] == ']') {
				bos.write(']');
				reverseEscapedDatabytes = bos.toByteArray();
				closeBos(bos);
				return reverseEscapedDatabytes;
			} else {
				closeBos(bos);
				throw new ProtocolEscapeExeption(ByteUtil.bytes2BCDStr(data));
			}
		} else {
			closeBos(bos);
			throw new ProtocolEscapeExeption(ByteUtil.bytes2BCDStr(data));
		}
	}

	/**
	 * Close failures are logged, not rethrown, so callers still return or throw their own result.
	 */
	private static void closeBos(OutputStream os) {
		try {
			os.close();
		} catch (IOException e) {
			log.warn("", e);
		}
	}

	/**
	 * 校位码计算
	 * 
	 * @param data
	 *            :还未进行转义的完整消息包
	 * @return 能为正确校位码
	 */
	public static byte[] check(byte[] data) {
		/*********************** CRC校验生成多项式 ********************************/

		byte[] CRC = new byte[2];
		// CRC-16/CCITT with start value 0xFFFF, fed one bit at a time from the most significant
		// bit of each byte.
		int crc = 0xFFFF;
		// CRC-16/CCITT标准 多项式公式为g(x)=x16+x12+x5+1
		short polynomial = 0x1021;
		boolean bit, c15;
		// Skips index 0 and the last three bytes: the start marker, the two CRC slots and the end
		// marker. For the 54-byte frame of T809_0x9601_Process this covers indices 1 to 50.
		for (int j = 1; j < data.length - 3; j++) {
			for (int i = 0; i < 8; i++) {
				bit = ((data[j] >> (7 - i) & 1) == 1);
				c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= polynomial;// 异或
			}
		}
		// Shifting leaves bits above 15 in crc, so only the low 16 bits are kept.
		crc &= 0xffff;
		CRC = BytesUtil.int2bytes2(crc);
		return CRC;
	}

	/**
	 * 获取消息头
	 * 
	 * @param reverseBytes
	 *            : 逆向转义后的byte[]
	 * @return :T809_MessageHeader
	 */
	public static T809_MessageHeader getHeader(byte[] reverseBytes) {
		T809_MessageHeader head = new T809_MessageHeader();
		// Offsets count from the '[' at index 0: length 1-4, serial 5-8, message ID 9-10, centre
		// ID 11-14, version 15-17, encryption flag 18, key 19-22.
		byte[] lengthData = BytesUtil.getDWord(1, reverseBytes);
		int length = BytesUtil.parseBytesToInt(lengthData);
		// 有问题 当有很大数字时自动变为负数
		byte[] snData = BytesUtil.getDWord(5, reverseBytes);
		int sn = BytesUtil.parseBytesToInt(snData);
		// 业务ID占了2个byte
		byte[] idData = BytesUtil.getWord(9, reverseBytes);
		int id = BytesUtil.parseBytesToInt(idData);
		byte[] gnsscenteridData = BytesUtil.getDWord(11, reverseBytes);
		int gnsscenterid = BytesUtil.parseBytesToInt(gnsscenteridData);
		// 版本标志占3个byte
		byte[] versonData = BytesUtil.cutBytes(15, 3, reverseBytes);
		byte encrypt = BytesUtil.getByte(18, reverseBytes);
		byte[] encryptKeyData = BytesUtil.getDWord(19, reverseBytes);
		int encryptKey = BytesUtil.parseBytesToInt(encryptKeyData);
		head.setLength(length);
		head.setMessageID(id);
		head.setSn(sn);
		head.setGnsscentrid(gnsscenterid);
		head.setVersonFlag(versonData);
		head.setEncryptFlag(encrypt);
		head.setEncryptKey(encryptKey);
		return head;
	}

	/**
	 * hex 转字符串,默认为0x0000，需要更改ID时使用参数
	 * 
	 * @return
	 */
	public static String hexToUpperCaseString(int num) {
		// 0x9601 gives "T809_0x9601" and 0x12 gives "T809_0x0012"; more than four hex digits, as
		// any negative num yields, gives null after the warning.
		String numStr = Integer.toHexString(num).toUpperCase();
		int length = numStr.length();
		if (length > 4) {
			log.warn("the ID doesn't match the length less 4 !");
		}
		switch (length) {
		case 1:
			numStr = HEX_NAME_L1 + numStr;
			break;
		case 2:
			numStr = HEX_NAME_L2 + numStr;
			break;
		case 3:
			numStr = HEX_NAME_L3 + numStr;
			break;
		case 4:
			numStr = HEX_NAME_L4 + numStr;
			break;
		default:
			numStr = null;
			break;
		}
		return numStr;
	}

	/**
	 * 输入图片的路径转为byte数组
	 * 
	 * @param imgPath
	 * @return
	 */
	public static byte[] imageToByteArray(String imgPath) {
		// Reads the whole file in 1024-byte chunks; any IOException, including a missing file, is
		// logged and null is returned.
		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(imgPath));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int size = 0;
			byte[] temp = new byte[1024];
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			log.warn("", e);
			return null;
		}
	}

}
