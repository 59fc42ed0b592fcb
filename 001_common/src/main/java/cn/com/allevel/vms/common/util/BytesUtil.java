/*
 * Converts between integers and byte arrays for protocol fields, mostly big-endian, with
 * little-endian 4-byte helpers, bounded slicing, hex conversion and mileage rounding. Readers
 * combine cutBytes with parseBytesToLong: getWord and getDWord slice out 2 or 4 bytes, and the
 * parse methods fold them in high byte first.
 */
package cn.com.allevel.vms.common.util;

import java.math.BigDecimal;

/**
 * 字节数组工具：协议报文字段的读写（报文为大端，int2bytes4 为小端）
 */
public class BytesUtil {

	/**
	 * int 转 4 字节，小端模式
	 */
	public static byte[] int2bytes4(int value) {
		// E.g. 0x01020304 gives bytes 04 03 02 01.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * 取 offset 起 4 字节并反序（小端转大端）
	 */
	public static byte[] getBigDWord(int offset, byte[] src) {
		// E.g. 01 02 03 04 at the offset gives 04 03 02 01. offset+3 must lie inside src or this
		// throws.
		return new byte[] { src[offset + 3], src[offset + 2], src[offset + 1], src[offset] };
	}

	/**
	 * int 转 4 字节，大端模式
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * int 低 16 位转 2 字节，大端模式
	 */
	public static byte[] int2bytes2(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * long 转 8 字节，大端模式
	 */
	public static byte[] longToByteArray(long value) {
		byte[] result = new byte[8];
		for (int i = 7; i >= 0; i--) {
			// Fills from the last slot, so the lowest byte ends up at index 7; e.g. 1 gives seven
			// zeros and then 01.
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	/**
	 * 截取 start 起 length 个字节；源数据不足的部分补 0，长度为负时返回空数组
	 */
	public static byte[] cutBytes(int start, int length, byte[] src) {
		byte[] result = new byte[Math.max(length, 0)];
		// Copies only what src holds after start. E.g. start 6, length 4 and an 8-byte src copy 2
		// bytes and leave 2 zeros; a start at or past the end copies nothing.
		int count = Math.min(result.length, src.length - start);
		if (count > 0) {
			System.arraycopy(src, start, result, 0, count);
		}
		return result;
	}

	public static byte[] getWord(int offset, byte[] src) {
		return cutBytes(offset, 2, src);
	}

	public static byte[] getDWord(int offset, byte[] src) {
		return cutBytes(offset, 4, src);
	}

	public static byte getByte(int offset, byte[] src) {
		return src[offset];
	}

	/**
	 * 大端字节转 long，取末尾 8 字节
	 */
	public static long parseBytesToLong(byte[] data) {
		long value = 0;
		for (byte b : data) {
			// Masking with 0xff stops sign extension. E.g. {01,02} gives 258 and {FF} gives 255;
			// an empty array gives 0.
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	/**
	 * 大端字节转 int，多于 4 字节时取末尾 4 字节
	 */
	public static int parseBytesToInt(byte[] data) {
		// Narrowing keeps the low 32 bits, so {FF,FF,FF,FF} gives -1.
		return (int) parseBytesToLong(data);
	}

	/**
	 * 大端字节转 short，多于 2 字节时取末尾 2 字节
	 */
	public static short parseBytesToShort(byte[] data) {
		return (short) parseBytesToLong(data);
	}

	public static byte parseIntToByte(int value) {
		return (byte) value;
	}

	public static String bytesToHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Two lowercase digits per byte, so -1 gives ff and 10 gives 0a; an empty array gives
			// "".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] toStringHex(String hex) {
		// An odd-length input drops its last character, and non-hex text throws
		// NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * 里程数据保留 6 位小数
	 */
	public static double formatMileageData(double mileage) {
		// new BigDecimal(double) takes the exact binary value before rounding half up, e.g.
		// 12.3456789 gives 12.345679.
		return new BigDecimal(mileage).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
