/*
 * Converts between a raw 0x9302 business body and a T809_0x9302 object. getBody slices the body at
 * fixed offsets, decoding the 12-byte object ID as US-ASCII and the trailing info content as GBK.
 * packData runs the other way: it writes a 22-byte header and a body of 27+n bytes, where n is the
 * GBK byte length of the info content. It then reserves a start byte, two CRC bytes and an end
 * byte, fills in the CRC, escapes the buffer and sets the frame markers. The two methods share no
 * state, and each call works only on its arguments.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9302;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据类型  数据长度  对象类型  对象ID  信息ID  信息长度  信息内容
 * 02        04        01        12      04      04        变长
 */
public class T809_0x9302_Process<B extends IMessageBody> extends T809_Process<B>{
	private static Log log = LogFactory.getLog(T809_0x9302_Process.class);
	/**
	 * Reads the first six bytes as data type (0-1) and data length (2-5), and keeps the rest as
	 * DATA. It then reads DATA again as object type (6), object ID (7-18), info ID (19-22), info
	 * length (23-26) and content from byte 27 to the end. Neither length field is used to bound a
	 * slice, so the content always runs to the end of the array.
	 */
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9302 body =  new T809_0x9302();
		byte[] DATA_TYPE = BytesUtil.getWord(0, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(2, 4, data);
		byte[] DATA = BytesUtil.cutBytes(6, data.length-6, data);
		
		byte Object_Type = BytesUtil.getByte(6, data);
		byte[] Object_Id = BytesUtil.cutBytes(7, 12, data);
		byte[] Info_Id = BytesUtil.cutBytes(19,4, data);
		byte[] Info_Length = BytesUtil.cutBytes(23,4,data);
		byte[] Info_Content = BytesUtil.cutBytes(27, data.length-27, data);
		
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		
		body.setObject_Type(Object_Type);
		try {
			// All 12 bytes are decoded, so zero padding after a shorter ID stays in the string as
			// NUL characters.
			body.setObject_Id(new String(Object_Id,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setInfo_Id(BytesUtil.parseBytesToInt(Info_Id));
		body.setInfo_Length(BytesUtil.parseBytesToInt(Info_Length));
		try {
			body.setInfo_Content(new String(Info_Content,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		return body;
	}
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9302 body9302 =  (T809_0x9302) message.getMessageBody();
		byte[] head = new byte[22];
		// The content is encoded once, as GBK. The same byte count feeds both length fields and
		// the copy, so they always agree.
		byte[] INFO_CONTENT = null;
		try {
			INFO_CONTENT = body9302.getInfo_Content().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The header length counts the whole unescaped frame: 1 start + 22 header + (27+n) body +
		// 2 CRC + 1 end = 53+n. For example, a 2-byte content gives 55.
		byte[] datalength = BytesUtil.int2bytes4(53+INFO_CONTENT.length);//数据长度
		datalength =  BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// The serial number's four bytes are placed by hand in the reverse of int2bytes4's order,
		// while the other 4-byte header fields go through getBigDWord.
		byte[] MSG_SN= BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//MSG_SN
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];	
		head[8]=(byte) 0x93;//MSG_ID
		head[9]=0x00;//MSG_ID
		byte[] MSG_GNSSCENTERID =BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());//中心ID
		MSG_GNSSCENTERID =  BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//版本标识
		// The version flag is copied at its own length from offset 14; head[17] is written after
		// the copy and ends as 0.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0;//保留
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		byte[] body = new byte[27+INFO_CONTENT.length];
		body[0] = (byte) 0x93;
		body[1] = (byte) 0x02;
		// 21 counts the fields after DATA_LENGTH: object type 1 + object ID 12 + info ID 4 + info
		// length 4. With 2 content bytes this field is 23 and the body array is 29 bytes.
		byte[] DATA_LENGTH = BytesUtil.int2bytes4(21+INFO_CONTENT.length);//数据长度
		DATA_LENGTH = BytesUtil.getBigDWord(0, DATA_LENGTH);
		System.arraycopy(DATA_LENGTH, 0, body, 2, DATA_LENGTH.length);
		
		byte Object_Type = body9302.getObject_Type();
		body[6] = Object_Type;
		
		// The object ID is encoded with the platform default charset and copied at its own length.
		// Its slot is 7-18, a shorter ID leaves zero bytes, and Info_Id is written afterward
		// starting at 19.
		byte[] Object_Id = body9302.getObject_Id().getBytes();
		System.arraycopy(Object_Id, 0, body, 7, Object_Id.length);
		
		byte[] Info_Id = BytesUtil.int2bytes4(body9302.getInfo_Id());
		Info_Id = BytesUtil.getBigDWord(0, Info_Id);
		System.arraycopy(Info_Id, 0, body, 19, Info_Id.length);
		
		byte[] Info_Length = BytesUtil.int2bytes4(INFO_CONTENT.length);
		Info_Length = BytesUtil.getBigDWord(0, Info_Length);
		System.arraycopy(Info_Length, 0, body, 23, Info_Length.length);
		
		System.arraycopy(INFO_CONTENT, 0, body, 27, INFO_CONTENT.length);
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The leading 0x00 and the three trailing 0x00 bytes hold the places of the start
			// marker, the two CRC bytes and the end marker, so the buffer already has its final
			// unescaped size.
			bos.write(0x00);
			bos.write(head);
			bos.write(body);
			bos.write(0x00);
			bos.write(0x00);
			bos.write(0x00);
			byte[] bosBytes = bos.toByteArray();
			// The CRC is computed over the whole buffer, placeholders included, and written into
			// the two bytes just before the end placeholder. For a 55-byte frame these are indices
			// 52 and 53.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3] = CRCCode[0];
			bosBytes[bosBytes.length-2] = CRCCode[1];
			// Escaping runs before the markers are set, so 0x5b and 0x5d are written onto the
			// escaped array and are not escaped themselves. The returned array can be longer than
			// 53+n.
			mes = T809_Util.escapeData(bosBytes);	
			mes[0] = 0x5b;
			mes[mes.length-1] = 0x5d;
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
		log.debug("下发报文请求"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
