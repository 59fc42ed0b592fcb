/*
 * Converts between raw bytes and a T809_0x9403 body that carries a plate, a warning source, a
 * type, a time and GBK description text. getBody reads a 28-byte vehicle prefix, then reads the
 * warning fields at fixed offsets after it. packData does the reverse: it builds a 22-byte header
 * and a body sized by the encoded description, then frames both. Framing must run in this order:
 * reserve placeholder bytes, compute the check code and store it, escape, and only then write the
 * 0x5b and 0x5d markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9403;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实时交换报警信息
 */
public class T809_0x9403_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x9403_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9403 body = new T809_0x9403();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		// DATA is the whole tail from offset 28, so it holds the same bytes that the warning
		// fields below decode one by one.
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		byte warn_Src = BytesUtil.getByte(28, data);
		byte[] warn_Type = BytesUtil.getWord(29, data);
		byte[] warn_Time = BytesUtil.cutBytes(31, 8, data);
		byte[] warn_Length = BytesUtil.cutBytes(39, 4, data);
		// The description runs to the end of the buffer, not warn_Length bytes, so any trailing
		// bytes become part of the text.
		byte[] warn_Content = BytesUtil.cutBytes(43, data.length - 43, data);

		try {
			// Zero padding in the 21-byte plate field decodes to NUL characters, and these stay in
			// the string.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		body.setWarn_Src(warn_Src);
		body.setWarn_Type(BytesUtil.parseBytesToShort(warn_Type));
		body.setWarn_Time(BytesUtil.parseBytesToLong(warn_Time));
		body.setWarn_Length(BytesUtil.parseBytesToInt(warn_Length));
		try {
			body.setWarn_Content(new String(warn_Content, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9403 body9403 = (T809_0x9403) message.getMessageBody();
		byte[] head = new byte[22];
		// GBK, like the plate. The text length and the copied bytes both come from this one array,
		// so they agree with each other.
		byte[] warnContent = null;
		try {
			warnContent = body9403.getWarn_Content().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Total frame length is 1 start byte + 22 header + 43 fixed body + n text bytes + 2 check
		// bytes + 1 end byte = 69 + n; for a 10-byte description that is 79.
		byte[] datalength = BytesUtil.int2bytes4(69 + warnContent.length);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);

		// The sequence-number bytes are placed by hand in the reverse of the order int2bytes4
		// returns them, instead of through getBigDWord.
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		head[8] = (byte) 0x94;
		head[9] = 0;
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0;
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// The 43 fixed bytes are 21 plate, 1 colour, 2 data type, 4 data length, 1 source, 2 type,
		// 8 time and 4 text length; the text starts at offset 43.
		byte[] body = new byte[43 + warnContent.length];
		// VEHICLE_NO;车牌号
		byte[] vehicle_No = null;
		try {
			vehicle_No = body9403.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The array starts zeroed, so a plate shorter than 21 bytes is zero-padded, which matches
		// the 21-byte slice getBody reads.
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		// VEHICLE_COLOR;车辆牌照颜色
		byte vehicle_Color = body9403.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		// DATA_TYPE;数据类型
		body[22] = (byte) 0x94;
		body[23] = 3;
		// DATA_LENGTH;数据长度
		byte[] data_Length = BytesUtil.int2bytes4(15 + warnContent.length);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		// WARN_SRC;报警信息来源
		byte warnSRC = body9403.getWarn_Src();
		body[28] = warnSRC;
		// WARN_TYPE;报警类型
		byte[] warnType = BytesUtil.int2bytes2(body9403.getWarn_Type());
		System.arraycopy(warnType, 0, body, 29, warnType.length);
		// WARN_TIME;报警时间
		byte[] warnTime = BytesUtil.longToByteArray(body9403.getWarn_Time());
		System.arraycopy(warnTime, 0, body, 31, warnTime.length);
		// WARN_LENGTH;报警描述长度
		byte[] warnLength = BytesUtil.int2bytes4(warnContent.length);
		warnLength = BytesUtil.getBigDWord(0, warnLength);
		System.arraycopy(warnLength, 0, body, 39, warnLength.length);
		// WARN_CONTENT;报警描述
		System.arraycopy(warnContent, 0, body, 43, warnContent.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// This leading zero holds the start marker's place; the three zeros after the body
			// reserve the two check-code bytes and the end byte.
			bos.write(0);
			bos.write(head);
			bos.write(body);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// check sees the whole buffer, zero placeholders included, and its first two bytes go
			// into the two slots before the last byte.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The markers are written after escapeData, so the escape step only sees zero
			// placeholders at both ends.
			mes[0] = (byte) 0x5b;
			mes[mes.length - 1] = (byte) 0x5d;
		} catch (IOException e) {
			log.warn("", e);
		} finally {
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		log.debug("实时交换报警信息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
