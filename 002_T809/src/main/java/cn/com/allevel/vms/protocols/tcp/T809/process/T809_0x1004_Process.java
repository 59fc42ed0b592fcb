/*
 * Handles the logout response, message type 0x1004, which carries no body. getBody ignores its
 * arguments and returns an empty T809_0x1004. packData builds a header-only frame of 26 bytes
 * before escaping. Unlike the 0x1001, 0x1002, 0x1003 and 0x1005 processors in this package, it
 * copies the encryption flag at header offset 17 from the message header instead of fixing it at
 * 0.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1004;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下级平台注销请求响应消息过程处理实现
 * 
 * @see T809_Process
 */
public class T809_0x1004_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x1004_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		return new T809_0x1004();
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		byte[] head = new byte[22];
		// 数据长度26
		// 数据长度int->byte[]
		byte[] datalength = BytesUtil.int2bytes4(26);
		// 数据大端转换
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		//报文序列号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
		System.arraycopy(MSG_SN, 0, head, 4, MSG_SN.length);
		// 业务数据类型
		BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader) message.getMessageHeader()).getMessageID().toString()));
		head[8] = 0x10;
		head[9] = 0x04;
		//下级平台接入码，对应从链路服务端提供的或预先约定的接入码； 
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// 协议版本号标识
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		// The encryption flag comes from the header. The key bytes at 18-21 are written the same
		// way whichever flag is set.
		byte ENCRYPT_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getEncryptFlag();
		head[17] = ENCRYPT_FLAG;// 数据加密标识
		// 数据加密的密钥
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, ENCRYPT_KEY.length);
	
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			bos.write(0x00);// 标识位
			bos.write(head);// 协议消息头
			// No body is written, so the check placeholders follow the header directly.
			bos.write(0x00);// 校验(不写入)
			bos.write(0x00);// 校验(不写入)
			bos.write(0x00);// 标识位

			byte[] bosBytes = bos.toByteArray();
			// The check is computed over the flags, header and placeholders and stored at offsets
			// 23 and 24. The frame is then escaped and given its 0x5b and 0x5D flags.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			mes[0] = 0x5b;
			mes[mes.length - 1] = 0x5D;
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
		log.debug("下级平台注销请求响应"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
