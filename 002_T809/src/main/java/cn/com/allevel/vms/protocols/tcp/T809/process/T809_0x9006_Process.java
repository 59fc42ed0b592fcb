/*
 * Builds the outgoing frame for message 0x9006, a 22-byte header with no body, from the message's
 * T809_MessageHeader. getBody returns an empty T809_0x9006 without reading any bytes. packData
 * lays out the header fields at fixed offsets and frames them with a reserved start byte and three
 * trailing slots. It stores a CRC of that buffer, escapes it, and then sets the 0x5B start and
 * 0x5D end markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9006;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9006_Process<B extends IMessageBody> extends
		T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x1004_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] data) {
		// There is nothing to decode, because the message has no body.
		return new T809_0x9006();
	}


	/**
	 * 从链路心跳应答  来源：下级平台
	 * 						消息方向：下级平台->上级平台
	 * 从链路心跳应答 消息ID:0x9006
	 */
	@Override
	protected byte[] packData(CommonMessage<B> message) {
			
		// 消息头
		byte[] head = new byte[22];
		// MSG_LENGTH
		byte[] datalength = BytesUtil.int2bytes4(26);
		// The fixed length 26 is 1 + 22 + 2 + 1: start marker, header, CRC and end marker, before
		// any escaping.
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// MSG_SN
		byte[] MSG_SN = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getSn());
		// The sequence number's four bytes are copied in reverse order into offsets 4..7.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// MSG_ID
		head[8] = (byte) 0x90;
		// The message ID bytes at 8..9 are fixed at 0x90 0x06; the header's message ID is not
		// read.
		head[9] = (byte) 0x06;
		// MSG_GNSSCENTERID
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10,
				MSG_GNSSCENTERID.length);
		//VERSION_FLAG
		byte[] VERSION_FLAG = ((T809_MessageHeader) message
						.getMessageHeader()).getVersonFlag();
		// The version array is expected to be 3 bytes for offsets 14..16. Any byte past 16 is
		// overwritten by the flag and key writes that follow, and more than 8 bytes makes
		// arraycopy throw.
		System.arraycopy(VERSION_FLAG, 0, head, 14,
				VERSION_FLAG.length);
		//ENCRYPT_FLAG
		// The header's encrypt flag is not used. The frame is always marked unencrypted.
		head[17] = 0;
		
		//ENCRYPT_KEY
		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) message
						.getMessageHeader()).getEncryptKey());
		// The key fills bytes 18..21 and must come after the version copy so that it is not
		// overwritten.
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18,
				4);
		//从链路心跳无消息体
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The zero bytes at each end are placeholders for the markers, which are written after
			// escaping.
			bos.write(0);
			bos.write(head);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// The two CRC bytes over the full buffer fill the slots just before the end
			// placeholder.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			mes[0] = 0x5B;
			mes[mes.length - 1] = 0x5D;
		} catch (IOException e) {
			// On a write failure, mes is still null when the method returns.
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
		log.debug("从链路心跳响应"
				+ BytesUtil.bytesToHexString(mes));
		return mes;

		}
}
