/*
 * Encodes and decodes the 0x9402 body. It has a 28-byte vehicle prefix, then warning source, type
 * and time, a 4-byte warning length, and GBK warning content that runs to the end. getBody slices
 * these at fixed offsets. packData encodes the content once, derives both length fields from its
 * byte count n, writes a 22-byte header and a (43+n)-byte body, then adds a CRC, escapes the
 * buffer and sets the 0x5b and 0x5d frame markers. The two methods share no state.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9402;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 0x9402	报警预警请求
 *  	
 * @param <B>
 */
public class T809_0x9402_Process<B extends IMessageBody> extends T809_Process<B>{
	private static Log log = LogFactory.getLog(T809_0x9402_Process.class);
	/**
	 * DATA keeps everything from 28 on, and its fields are then read again at their own offsets.
	 * The warning content is cut from 43 to the end of the array, not by the Warn_Length value.
	 */
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9402 body =  new T809_0x9402();
		
		/***					VEHICLE_NO         VEHICLE_COLOR   DATA_TYPE  DATA_LENGTH   DATA  */
		byte[] VEHICLE_NO  =BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);
		
		/**					Warn_Src		Warn_Type  Warn_Time   Warn_Length     Warn_Content*/
		byte   WARN_SRC    =BytesUtil.getByte(28,data);
		byte[] WARN_TYPE   =BytesUtil.getWord(29,data);
		byte[] WARN_TIME   =BytesUtil.cutBytes(31,8,data);
		byte[] WARN_LENGTH =BytesUtil.cutBytes(39,4,data);
		byte[] WARN_CONTENT=BytesUtil.cutBytes(43,(data.length-43),data);
		
		
		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		
		body.setWarn_Src(WARN_SRC);
		body.setWarn_Type(BytesUtil.parseBytesToShort(WARN_TYPE));
		body.setWarn_Time(BytesUtil.parseBytesToLong(WARN_TIME));
		// The length is stored as read; it has no effect on how much content is decoded.
		body.setWarn_Length(BytesUtil.parseBytesToInt(WARN_LENGTH));
		try {
			body.setWarn_Content(new String(WARN_CONTENT,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		return body;
	}
	
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9402 body9402 =  (T809_0x9402) message.getMessageBody();
		byte[] head = new byte[22];
		// Encoded once as GBK and reused for both length fields and the copy.
		byte[] WARN_CONTENT = null;
		try {
			WARN_CONTENT = body9402.getWarn_Content().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 69+n is the unescaped frame: 1 start + 22 header + (43+n) body + 2 CRC + 1 end. For
		// example, 4 content bytes give 73.
		byte[] datalength = BytesUtil.int2bytes4(69+WARN_CONTENT.length);//数据长度
		datalength =  BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		byte[] MSG_SN= BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//MSG_SN
		// The serial number's bytes are placed by hand in the reverse of int2bytes4's order.
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];	
		head[8]=(byte) 0x94;//MSG_ID
		head[9]=0x00;//MSG_ID
		byte[] MSG_GNSSCENTERID =BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());//中心ID
		MSG_GNSSCENTERID =  BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// Unlike the 0x9302 and 0x9401 packers, the version flag here is the constant bytes 01 00
		// 00, not taken from the message header.
		head[14] = 0x01;//版本标识
		head[15] = 0;
		head[16] = 0;
		head[17] = 0;//保留
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		//							VEHICLE_NO  VEHICLE_COLOR DATA_TYPE DATA_LENGTH                  DATA
		byte[] body = new byte[21+   1+2+         4+		   							  15+WARN_CONTENT.length];
		byte[] VEHICLE_NO = null;
		try {
			VEHICLE_NO = body9402.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The GBK plate is copied at its own length into slot 0-20. A shorter plate leaves zero
		// bytes, and the color is written afterward at 21.
		System.arraycopy(VEHICLE_NO, 0, body, 0, VEHICLE_NO.length);
								
		byte VEHICLE_COLOR = body9402.getVEHICLE_COLOR();
		body[21] =  VEHICLE_COLOR;
				
		body[22] = (byte) 0x94;
		body[23] = (byte) 0x02;
		
		// 15 = 1 source + 2 type + 8 time + 4 length. With 4 content bytes this is 19, and the
		// body array is 47 bytes.
		byte[] DATA_LENGTH = BytesUtil.int2bytes4(15+WARN_CONTENT.length);//数据长度    
		DATA_LENGTH = BytesUtil.getBigDWord(0, DATA_LENGTH);	
		System.arraycopy(DATA_LENGTH, 0, body, 24, DATA_LENGTH.length);
		
		/***					Warn_Src		Warn_Type  Warn_Time   Warn_Length     Warn_Content*/
		byte WARN_SRC= body9402.getWarn_Src();
		body[28] = WARN_SRC;
		
		byte[] WARN_TYPE=BytesUtil.int2bytes2(body9402.getWarn_Type());
		System.arraycopy(WARN_TYPE, 0, body, 29, WARN_TYPE.length);
		
		// The time is copied in the byte order longToByteArray produces, while WARN_LENGTH below
		// goes through getBigDWord.
		byte[] WARN_TIME = BytesUtil.longToByteArray(body9402.getWarn_Time());
		System.arraycopy(WARN_TIME, 0, body, 31, WARN_TIME.length);

		byte[] WARN_LENGTH = BytesUtil.int2bytes4(WARN_CONTENT.length);
		WARN_LENGTH =  BytesUtil.getBigDWord(0, WARN_LENGTH);
		System.arraycopy(WARN_LENGTH, 0, body, 39, WARN_LENGTH.length);

		System.arraycopy(WARN_CONTENT, 0, body, 43, WARN_CONTENT.length);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The 0x00 bytes before and after hold the places of the start marker, the two CRC
			// bytes and the end marker. With 4 content bytes the buffer is 73 long and the CRC
			// lands at 70-71.
			bos.write(0x00);
			bos.write(head);
			bos.write(body);
			bos.write(0x00);
			bos.write(0x00);
			bos.write(0x00);
			byte[] bosBytes = bos.toByteArray();
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3] = CRCCode[0];
			bosBytes[bosBytes.length-2] = CRCCode[1];
			// Escaping runs before the markers are set, so they stay unescaped; the result can be
			// longer than 69+n.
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
		log.debug("报警预警请求"+BytesUtil.bytesToHexString(mes));
		
		
		return mes;
	}

}
