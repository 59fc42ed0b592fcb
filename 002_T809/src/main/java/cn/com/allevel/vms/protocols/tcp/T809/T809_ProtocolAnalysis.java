/*
 * Turns raw T809 frames into messages and back. Unpacking reverses escaping and compares a
 * computed check value with the stored one. It then parses the header, picks a T809_Process by
 * message ID, optionally runs the body through the code-keyed encrypt routine, and wraps the
 * result in a CommonMessage. Packing delegates to the process registered for the message's ID.
 */
package cn.com.allevel.vms.protocols.tcp.T809;

import cn.com.allevel.vms.common.exception.ProtocolCheckExeption;
import cn.com.allevel.vms.common.exception.ProtocolEscapeExeption;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.IProtocolAnalysis;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_ProtocolAnalysis implements IProtocolAnalysis {
	
	private static Log log = LogFactory.getLog(T809_ProtocolAnalysis.class);
	
	int[] codes;
	
	public T809_ProtocolAnalysis() {
		// These three codes become the extra arguments of T809_Util.encrypt and are also used for
		// message-ID lookup.
		this.codes = new int[]{10000000,20000000,30000000};
	}
	
	public T809_ProtocolAnalysis(int[] codes) {
		this.codes = codes;
	}
	@Override
	public IMessage<?> unpack(byte[] data) throws ProtocolCheckExeption, ProtocolEscapeExeption {

		/*
		 * 2.转义
		 */
		byte[] reverseBytes = null;
		//反转义报文
		reverseBytes = T809_Util.reverseEscapeData(data);

		short checkCode=BytesUtil.parseBytesToShort(T809_Util.check(reverseBytes));
		// The stored check value sits in the two bytes just before the last byte, so for a 30-byte
		// unescaped frame it is read from offsets 27 and 28.
		short crcCode=BytesUtil.parseBytesToShort(BytesUtil.cutBytes(reverseBytes.length-3,2,reverseBytes));
		boolean check=checkCode==crcCode?true:false;//自定义校验
		CommonMessage<?> message = null;
		log.debug("message data check result: "+check);
		log.debug(BytesUtil.bytesToHexString(data)+"!");
		log.debug(BytesUtil.bytesToHexString(reverseBytes)+"?");
		// A mismatch stops before header parsing and process lookup, and the exception carries the
		// escaped input as hex.
		if (!check) {
			throw new ProtocolCheckExeption(BytesUtil.bytesToHexString(data));
		}
		T809_MessageHeader header = T809_Util.getHeader(reverseBytes);
		T809_Process<?> process = T809_MessageProcessManager.getProcess(T809_Util.getMessageID(reverseBytes,codes));
		log.debug("handle by process "+process.getClass().getName());
		CommonMessageBody body = null;
		
		// Skips the first 23 bytes and drops the trailing 3, which are the check value and the
		// final byte. A 30-byte frame yields body offsets 23 to 26.
		byte[] bodyData = BytesUtil.cutBytes(23, reverseBytes.length - 26, reverseBytes);//截取 消息体
		
		if (header.getEncryptFlag()==1) {
			bodyData = T809_Util.encrypt(header.getEncryptKey(), bodyData,codes[0],codes[1],codes[2]);//加密
		}
		body = process.getBody(header, bodyData);//获得body及body对应的消息类
		message = new CommonMessage<CommonMessageBody>(header.getMessageID(), header, body);
		
		/*
		 * 1.校验
		 * 2.转义
		 * 3.解析
		 * 4.组装信息
		 */
		
		
		return message;
	}

	@Override
	public <B extends IMessageBody> byte[] pack(IMessage<B> message) {		
		// The message ID is cast to Integer before the process lookup.
		@SuppressWarnings("unchecked")
		T809_Process<B> process = (T809_Process<B>) T809_MessageProcessManager.getProcess((Integer) message.getMessageID());
		return  process.packData((CommonMessage<B>)message);
	}

	public static void main(String[] args) {
		byte[] encrypted = BytesUtil.toStringHex("C9FF5E5A2E2E1C1C1C1C1C1C1C1C1C1C1C1C1C1E0E1E1C1C1C381C161B1BC31237071B22EBBE1DD41D431C1C1C1C1C1C1C1C1D2A1C1C1C1C1C1D1C1C1C1C41D75D");
		byte[]  decrypted = T809_Util.encrypt(2768156, encrypted,10000000,10000000,30000000);
	    log.debug(BytesUtil.bytesToHexString(decrypted));
	}

}
