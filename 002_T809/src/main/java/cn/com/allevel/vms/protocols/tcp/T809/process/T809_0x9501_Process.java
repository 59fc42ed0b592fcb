/*
 * Converts between raw bytes and a T809_0x9501 body that holds a plate, a colour and a 20-byte
 * monitor telephone number. getBody reads the 28-byte vehicle prefix, then reads the phone number
 * at offset 28. packData writes a 22-byte header and a 48-byte body, both of fixed size, and then
 * frames them. Framing must run in this order: reserve placeholder bytes, compute the check code
 * and store it, escape, and then set the 0x5b and 0x5d markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9501;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 车辆单项监听请求消息
 */
public class T809_0x9501_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x9501_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9501 body = new T809_0x9501();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		// The phone number is exactly 20 bytes at offset 28, the same bytes that begin DATA; zero
		// padding decodes to NUL characters that stay in the string.
		byte[] monitor_Tel = BytesUtil.cutBytes(28, 20, data);

		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		try {
			body.setMonitor_Tel(new String(monitor_Tel, "US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9501 body9501 = (T809_0x9501) message.getMessageBody();
		byte[] head = new byte[22];
		// The total length is fixed at 1 start + 22 header + 48 body + 2 check + 1 end = 74,
		// because every field here has a fixed width.
		byte[] datalength = BytesUtil.int2bytes4(74);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);

		// The sequence-number bytes are written by hand in the reverse of the order int2bytes4
		// returns them.
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		head[8] = (byte) 0x95;
		head[9] = 0;
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader())
				.getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// Bytes 14 to 16 are set to the fixed values 1, 0, 0 instead of being taken from the
		// header's version flag.
		head[14] = 1;
		head[15] = 0;
		head[16] = 0;
		head[17] = 0;
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// 48 = 28-byte vehicle prefix + 20-byte phone field; the zeroed array pads a short plate
		// or phone number.
		byte[] body = new byte[48];
		// VEHICLE_NO;车牌号
		byte[] vehicle_No = null;
		try {
			vehicle_No = body9501.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		// VEHICLE_COLOR;车辆牌照颜色
		byte vehicle_Color = body9501.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		// DATA_TYPE;数据类型
		body[22] = (byte) 0x95;
		body[23] = 1;
		// DATA_LENGTH;数据长度
		byte[] data_Length = BytesUtil.int2bytes4(20);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		// MONITOR_TEL;监听电话
		byte[] monitorTel = body9501.getMonitor_Tel().getBytes();
		// getBytes() uses the platform default charset, while getBody decodes as US-ASCII; the two
		// agree for plain ASCII digits.
		System.arraycopy(monitorTel, 0, body, 28, monitorTel.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// This leading zero holds the start marker's place; the three trailing zeros reserve
			// two check-code bytes and the end byte.
			bos.write(0);
			bos.write(head);
			bos.write(body);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// check runs over the whole buffer, placeholders included, and its first two bytes
			// fill the slots just before the last byte.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The markers are set after escaping, so escapeData only sees zero placeholders at
			// both ends.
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
		log.debug("车辆单项监听请求消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
