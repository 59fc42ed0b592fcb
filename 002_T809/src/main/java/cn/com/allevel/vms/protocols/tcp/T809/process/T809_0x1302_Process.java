/*
 * Decodes and encodes the 0x1302 body. getBody splits the raw body into a data type, a data
 * length, a payload, and the info ID that opens the payload. packData builds a whole outgoing
 * frame: a start byte, a 22-byte header filled from the T809_MessageHeader, a fixed 10-byte body,
 * two CRC bytes and an end byte. The frame is then escaped and flagged with 0x5b and 0x5d.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1302;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1302_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x1302_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1302 body = new T809_0x1302();
		// Offsets are type 0–1, length 2–5 and payload from 6 on; the info ID is read again at
		// 6–9, so input needs at least 10 bytes to fill every field.
		byte[] DATA_TYPE = BytesUtil.getWord(0, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(2, 4, data);
		byte[] DATA = BytesUtil.cutBytes(6, data.length - 6, data);
		byte[] info_Id = BytesUtil.cutBytes(6, 4, data);
		//赋值
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		body.setInfo_Id(BytesUtil.parseBytesToInt(info_Id));
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1302 body1302 = (T809_0x1302) message.getMessageBody();
		byte[] head = new byte[22];
		// total frame length: start flag + header + body + CRC + end flag
		byte[] datalength = BytesUtil.int2bytes4(36);
		 // The 36 above is 1 + 22 + 10 + 2 + 1.
		 datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		// The serial number's four bytes go into header bytes 4–7 in reverse order, while the
		// other integers pass through getBigDWord instead.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		head[8] = 0x13;
		head[9] = 0x00;
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// Bytes 14–17 are fixed as 0x01, 0, 0, 0 here instead of being taken from the header's
		// version flag.
		head[14] = 0x01;
		head[15] = 0x0;
		head[16] = 0x0;
		head[17] = 0x0;
		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// The body is data type 0x13 0x02, then a 4-byte data length of 4, then the 4-byte info ID
		// at offset 6.
		byte[] body = new byte[(1 + 1 + 4 + 4)];
		body[0] = 0x13;
		body[1] = 0x02;
		byte[] data_Length = BytesUtil.int2bytes4(4);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 2, data_Length.length);
		byte[] infoId = BytesUtil.int2bytes4(body1302.getInfo_Id());
		infoId = BytesUtil.getBigDWord(0, infoId);

		System.arraycopy(infoId, 0, body, 6, infoId.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			int a = 0x0;
			bos.write(a);
			bos.write(head);
			bos.write(body);
			// These three zeros reserve two CRC slots and the end-flag slot; the zero written
			// before the header reserves the start flag.
			bos.write(a);
			bos.write(a);
			bos.write(a);
			byte[] bosBytes = bos.toByteArray();
			// check gets the whole buffer, placeholders included, and its two result bytes fill
			// the slots just before the end byte.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The flags overwrite the first and last bytes of the escaped array; if an IOException
			// occurs, mes stays null and null is returned.
			mes[0] = 0x5b;
			mes[mes.length - 1] = 0x5d;
		} catch (IOException e) {
			log.warn("",e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("",e);
				}
			}
		}
		log.debug("下发平台间报文请求消息"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
