/*
 * Encodes and decodes message 0x9008, whose body is one REASON_CODE byte. getBody copies byte 0 of
 * the incoming data into a T809_0x9008. packData writes the 22-byte header from the
 * T809_MessageHeader, adds the reason byte, and reserves a start byte in front plus CRC and end
 * slots after it. It stores the CRC, passes the buffer through T809_Util.escapeData, and only then
 * places the 0x5B and 0x5D delimiters. If the body is not a T809_0x9008 or the header is not a
 * T809_MessageHeader, the casts throw.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9008;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9008_Process<B extends IMessageBody> extends
		T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x9008_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] data) {

		T809_0x9008 body = new T809_0x9008();
		// The reason code is taken from offset 0, and the rest of data is ignored.
		byte REASON_CODE = BytesUtil.getByte(0, data);
		body.setREASON_CODE(REASON_CODE);

		return body;
	}
	/**
	 * 上级平台主动关闭主从链路通知消息      消息ID:0x9008
	 * 消息体：REASON_CODE uint8
	 */
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		// The body is cast up front; its reason code is the only body field written.
		T809_0x9008 body9008 = (T809_0x9008)message.getMessageBody();
		//消息头
		byte[] head = new byte[22];
		//MSG_LENGTH
		byte[] datalength = BytesUtil.int2bytes4(27);
		// 27 = 1 start + 22 header + 1 reason byte + 2 CRC + 1 end, counted before escaping.
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		//MSG_SN
		byte[] MSG_SN = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getSn());
		// Sequence number bytes go into offsets 4..7 in reverse of int2bytes4's order.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// MSG_ID
		BytesUtil.int2bytes2(Integer
				.parseInt(((T809_MessageHeader) message
						.getMessageHeader()).getMessageID()
						.toString()));
		// The ID bytes are constants 0x90 0x08, independent of the header's message ID.
		head[8] = (byte) 0x90;
		head[9] = (byte) 0x08;
		//MSG_GNSSCENTERID
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10,
				MSG_GNSSCENTERID.length);
		//VERSION_FLAG
		byte[] VERSION_FLAG = ((T809_MessageHeader) message
				.getMessageHeader()).getVersonFlag();
		// This copies as many bytes as the version array holds, starting at 14. Three fill 14..16,
		// extra bytes are overwritten by the later writes, and more than 8 throws.
		System.arraycopy(VERSION_FLAG, 0, head, 14,
				VERSION_FLAG.length);
		//不加密0x00
		head[17] = 0;
		//ENCRYPT_KEY
		byte[] ENCRYPT_KEY = BytesUtil
		.int2bytes4(((T809_MessageHeader) message
				.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18,
				4);
		//消息体
		byte[] body = new byte[1];
		byte reasonCode = body9008.getREASON_CODE();
		// The single body byte sits at offset 23 of the unescaped frame.
		body[0] = reasonCode;
		//拼接
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The zero before the header and the last trailing zero are placeholders for the 0x5B
			// and 0x5D markers.
			bos.write(0);
			bos.write(head);
			bos.write(body);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// The CRC input includes both placeholders, the header and the reason byte. The result
			// goes into the two bytes before the end placeholder.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The delimiters are written after escapeData, so they are not escaped.
			mes[0] = 0x5B;
			mes[mes.length - 1] = 0x5D;
		} catch (IOException e) {
			// A failed write leaves mes null, and that null is logged and returned.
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
		log.debug("上级平台主动关闭主从链路通知消息"
				+ BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
