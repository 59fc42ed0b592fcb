/*
 * Builds the outgoing frame for message 0x9005, which has a 22-byte header and no body. For
 * incoming messages, getBody returns an empty T809_0x9005. packData fills the header from the
 * message's T809_MessageHeader and puts a placeholder start byte in front of it. It then adds
 * three trailing slots, writes the CRC from T809_Util.check into the first two slots, and escapes
 * the buffer with T809_Util.escapeData. Only after that are the 0x5B and 0x5D end markers set. The
 * header must be a T809_MessageHeader, or the casts throw.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9005;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9005_Process<B extends IMessageBody> extends
		T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x9005_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] data) {
		// The body has no fields, so the incoming bytes are never read.
		return new T809_0x9005();
	}

	/**
	 * 从链路心跳来源:上级平台 消息方向:平台->下级平台
	 * 从链路心跳 消息ID:0x9005
	 *从链路连接保持呢需要每隔一定的时间向主链路发送从链路保持请求消息，以维持从链路的连接状态。 消息方向：上级平台->下级平台 消息体数据格式：消息头，无消息体
	 */
	@Override
	protected byte[] packData(CommonMessage<B> message) {

		// 消息头
		byte[] head = new byte[22];
		// MSG_LENGTH
		byte[] datalength = BytesUtil.int2bytes4(26);
		// MSG_LENGTH is the fixed value 26: 1 start marker, 22 header bytes, 2 CRC bytes and 1 end
		// marker, counted before escaping.
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// MSG_SN
		byte[] MSG_SN = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getSn());
		// The four bytes from int2bytes4 go into offsets 4..7 in reverse order, while the other
		// integer fields go through getBigDWord instead.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// MSG_ID
		BytesUtil.int2bytes2(Integer
				.parseInt(((T809_MessageHeader) message
						.getMessageHeader()).getMessageID()
						.toString()));
		// Offsets 8..9 always hold 0x90 0x05, whatever ID the header carries.
		head[8] = (byte) 0x90;
		head[9] = (byte) 0x05;
		
		// MSG_GNSSCENTERID
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10,
				MSG_GNSSCENTERID.length);
		//VERSION_FLAG
		head[14] = (byte) 0x01;
		// The version bytes 14..16 are fixed at 1, 0, 0 here; they are not copied from the header.
		head[15] = (byte) 0x00;
		head[16] = (byte) 0x00;
		//ENCRYPT_FLAG
		byte ENCRYPT_FLAG = ((T809_MessageHeader) message
						.getMessageHeader()).getEncryptFlag();
		// Offset 17 takes the header's own encrypt flag, and the key follows in bytes 18..21.
		head[17] = ENCRYPT_FLAG;
		//ENCRYPT_KEY
		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18,
				4);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The leading 0 and the last trailing 0 reserve the marker positions. They are
			// replaced only after escaping, so the markers themselves never pass through
			// escapeData.
			bos.write(0);
			bos.write(head);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// The CRC covers the whole buffer, placeholders included, and is stored at length-3
			// and length-2, the two bytes just before the end marker.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			mes[0] = 0x5B;
			mes[mes.length - 1] = 0x5D;
		} catch (IOException e) {
			// If a write fails, mes stays null and null is returned.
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
		log.debug("上级平台发送从链路心跳"
				+ BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
