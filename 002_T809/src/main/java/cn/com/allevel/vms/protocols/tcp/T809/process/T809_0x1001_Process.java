/*
 * Decodes and encodes the subordinate platform login request, message type 0x1001, by overriding
 * getBody and packData of T809_Process. getBody reads a fixed 46-byte body by offset: a four-byte
 * user ID, an eight-byte password, a 32-byte link IP and a two-byte port. packData fills a 22-byte
 * header and the 46-byte body and places them between zero placeholders for the flags and a
 * two-byte check code. It then computes the check, escapes the frame and finally sets the 0x5b and
 * 0x5D flags, so the frame is 72 bytes before escaping.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.exception.ProtocolCheckExeption;
import cn.com.allevel.vms.common.exception.ProtocolEscapeExeption;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.T809_ProtocolAnalysis;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1001;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下级平台登陆请求消息过程处理实现
 * 
 * @see T809_Process
 */
public class T809_0x1001_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x1001_Process.class);

    /**
     * Manual test entry. The second assignment replaces the first sample, so only the second hex
     * frame is unpacked by T809_ProtocolAnalysis and the result is logged at debug level. Check or
     * escape failures are printed.
     */
    public static void main(String[] args) {
    	 byte[] bytes = BytesUtil.toStringHex("5b0000004800000000100100989683010000000000000000c65e014731303030303030303131332e33312e32382e31313100000000000000000000000000000000000000271960845d");
         bytes = BytesUtil.toStringHex("5b0000004800000fe1100101421cf101000000000000000098968031303030303030303230332e37392e302e3132000000000000000000000000000000000000000000046ed3565d");
         try {
        	 IMessage mes = new T809_ProtocolAnalysis(new int[] { 10000000, 20000000, 30000000 }).unpack(bytes);
 			 log.debug(mes);
         } catch (ProtocolCheckExeption e) {
         	e.printStackTrace();
         } catch (ProtocolEscapeExeption e) {
         	e.printStackTrace();
         }
	}

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1001 body = new T809_0x1001();
		//用户ID
		byte[] userID = BytesUtil.cutBytes(0,4,data);
		//密码
		byte[] PASSWORD = BytesUtil.cutBytes(4,8,data);
		//下级平台提供给上级平台以供从链路连接时服务端验证的链路端IP地址及端口；
		byte[] DOWN_LINK_IP = BytesUtil.cutBytes(12,32,data);
		byte[] DOWN_LINK_PORT = BytesUtil.getWord(44,data); 
		
		body.setUserID(BytesUtil.parseBytesToInt(userID));
		try {
			// Bytes are decoded as US-ASCII without trimming, so zero padding written by packData
			// stays in the string as NUL characters. If the charset is unsupported, the field is
			// left unset and only a warning is logged.
			body.setPASSWORD(new String(PASSWORD,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		try {
			body.setDOWN_LINK_IP(new String(DOWN_LINK_IP,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setDOWN_LINK_PORT(BytesUtil.parseBytesToShort(DOWN_LINK_PORT));
		return body;
	}
	
	@Override
	public byte[] packData(CommonMessage<B> message) {
		T809_0x1001 body1001 =(T809_0x1001) message.getMessageBody();
		byte[] head = new byte[22];
		// 数据长度72
		// 数据长度int->byte[]
		byte[] datalength = BytesUtil.int2bytes4(72);
		// 数据大端转换
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		//报文序列号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
		System.arraycopy(MSG_SN, 0, head, 4, MSG_SN.length);
		// 业务数据类型
		BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader) message.getMessageHeader()).getMessageID().toString()));
		// The message type is written as the fixed bytes 0x10 0x01 rather than taken from the
		// header's message ID.
		head[8] = 0x10;
		head[9] = 0x01;
		//下级平台接入码，对应从链路服务端提供的或预先约定的接入码； 
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// 协议版本号标识
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		// Offsets 14-16 hold the version flag, the three-byte field between the access code and
		// the encryption flag at 17.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0;// 数据加密标识 (固定为0，不加密)
		// 数据加密的密钥
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		byte[] body = new byte [46];
		//用户ID
		byte[] userID = BytesUtil.int2bytes4(body1001.getUserID());
		userID = BytesUtil.getBigDWord(0, userID);
		System.arraycopy(userID, 0, body, 0, userID.length);
		//密码
		byte[] passwd = body1001.getPASSWORD().getBytes();
		// The password is encoded with the platform default charset into offsets 4-11. It must be
		// at most 8 bytes, and a shorter one leaves zero bytes after it.
		System.arraycopy(passwd, 0, body, 4, passwd.length);
		//下级平台提供给上级平台以供从链路连接时服务端验证的链路端IP地址；
		byte[] LinkIP = body1001.getDOWN_LINK_IP().getBytes();
		// The IP string goes into offsets 12-43 with the same zero padding, so its encoded length
		// must stay within 32 bytes.
		System.arraycopy(LinkIP, 0, body, 12, LinkIP.length);
		// 下级平台提供给上级平台以供从链路连接时服务端验证的端口；
		byte[]port = BytesUtil.int2bytes2(body1001.getDOWN_LINK_PORT());
		// Port bytes go in the order int2bytes2 returns them. getBody reads the same two bytes
		// back with getWord and parseBytesToShort.
		body[44]= port[0];
		body[45]= port[1];
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The start flag, check and end flag are written as zero placeholders, so the check is
			// computed over a buffer that already has its final length and layout.
			bos.write(0x00);// 标识位
			bos.write(head);// 协议消息头
			bos.write(body);// 消息体
			bos.write(0x00);// 校验(不写入)
			bos.write(0x00);// 校验(不写入)
			bos.write(0x00);// 标识位

			byte[] bosBytes = bos.toByteArray();
			// The two check bytes go into the slots just before the end flag, at length-3 and
			// length-2. For the 72-byte frame these are offsets 69 and 70.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The flags are set only after escaping, so escapeData sees zeros in those positions
			// and the 0x5b and 0x5D flag bytes reach the output unchanged.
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
		log.debug("下级平台登陆请求"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
