/*
 * Decodes and encodes the body of message type 0x9601. getBody reads a body byte array at fixed
 * offsets into a T809_0x9601 object. packData goes the other way: it builds a 22-byte header and a
 * 28-byte body from the message, wraps them in a placeholder byte and three trailing bytes, and
 * fills in the CRC from T809_Util.check. It then escapes the frame with T809_Util.escapeData and
 * only after that writes the '[' and ']' delimiters.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9601;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9601_Process<B extends IMessageBody> extends
		T809_Process<B> {

	private static Log log = LogFactory.getLog(T809_0x9601_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9601 body = new T809_0x9601();

		// Fixed layout: bytes 0-20 hold the vehicle number (GBK), 21 the colour, 22-23 the data
		// type, 24-27 the data length and 28 onward the payload, so a 40-byte body yields a
		// 12-byte DATA.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

		try {
			// On an unsupported charset the failure is logged and the vehicle number is left
			// unset, while the other fields are still filled.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);

		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> t809_0x9601_Message) {

		T809_0x9601 body9601 = (T809_0x9601) t809_0x9601_Message
				.getMessageBody();

		// Header offsets: 0-3 total length, 4-7 serial number, 8-9 message ID, 10-13 centre ID,
		// 14-16 version flag, 17 encryption flag (0 here), 18-21 key.
		byte[] head = new byte[22];

		// 54 is the unescaped frame size: 1 start byte + 22 header + 28 body + 2 CRC + 1 end byte.
		byte[] datalength = BytesUtil.int2bytes4(54);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);

		byte[] MSG_SN = BytesUtil
				.int2bytes4(((T809_MessageHeader) t809_0x9601_Message
						.getMessageHeader()).getSn());
		// The serial number bytes are written in the reverse of the order int2bytes4 returns them.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// The header carries the group ID 0x9600 and the sub-type 0x9601 goes in the body at
		// offset 22, which is frame offset 45, where T809_Util.getMessageID reads it.
		head[8] = (byte) 0x96;
		head[9] = (byte) 0x00;

		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) t809_0x9601_Message
						.getMessageHeader()).getGnsscentrid());

		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

		byte[] VERSION_FLAG = ((T809_MessageHeader) t809_0x9601_Message
				.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

		// Encryption flag 0 marks the body as not encrypted, so the key that follows is only
		// carried along.
		head[17] = (byte) 0x00;

		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) t809_0x9601_Message
						.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// Body layout mirrors getBody: the vehicle number zero-padded to 21 bytes, colour at 21,
		// type at 22-23, a zero data length at 24-27 and no payload.
		byte[] body = new byte[28];
		byte[] vehicle_No = null;
		try {
			vehicle_No = body9601.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);

		byte vehicle_Color = body9601.getVEHICLE_COLOR();
		body[21] = vehicle_Color;

		body[22] = (byte) 0x96;
		body[23] = (byte) 0x01;

		byte[] data_Length = BytesUtil.int2bytes4(0);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] mes = null;
		try {
			// The leading 0 and the three trailing 0s reserve the slots for '[', the two CRC bytes
			// and ']'; check skips exactly these four bytes.
			bos.write(0);
			bos.write(head);
			bos.write(body);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			byte[] CRCCode = T809_Util.check(bosBytes);
			// The CRC is written before escaping because escapeData may expand a CRC byte into two
			// bytes and shift the positions.
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The delimiters go in after escaping so they are not escaped themselves; the
			// placeholders are 0, which escapeData copies unchanged, so they stay first and last.
			mes[0] = '[';
			mes[mes.length - 1] = ']';
		} catch (IOException e) {
			log.warn("", e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		// If building the frame threw, mes is still null here and null is returned.
		log.debug("补报车辆静态信息请求" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
