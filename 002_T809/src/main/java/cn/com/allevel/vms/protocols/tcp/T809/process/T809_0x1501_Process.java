/*
 * Decodes and encodes T809 messages with inner data type 0x1501, whose payload is a single result
 * byte. getBody reads the common fixed-offset fields plus that result into a T809_0x1501. packData
 * builds a 22-byte header and a 29-byte body, framed by placeholder bytes and a three-byte tail.
 * It writes the two-byte check value, escapes the buffer, and then sets the 0x5b start and 0x5d
 * end flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1501;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1501_Process<B extends IMessageBody> extends T809_Process<B> {
	
	private static Log log = LogFactory.getLog(T809_0x1501_Process.class);
	
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1501 body = new T809_0x1501();
		// Body layout: bytes 0-20 are the vehicle number, 21 the color, 22-23 the data type, 24-27
		// the data length, and the payload runs from 28 to the end.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		// Byte 28, the first payload byte, is read as the result, while the full payload is also
		// kept in DATA.
		byte result=BytesUtil.getByte(28, data);
		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e );
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);	
		body.setResult(result);
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1501 body1501 = (T809_0x1501) message.getMessageBody();
		
		byte[]head=new byte[22];
		// 55 = 1 start flag + 22 header + 29 body + 2 check bytes + 1 end flag, which is the frame
		// size before escaping.
		byte[]datalength=BytesUtil.int2bytes4(55);
		datalength=BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		
		// The serial number's bytes are placed in the reverse order of int2bytes4's output instead
		// of going through getBigDWord.
		byte[] MSG_SN=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];
		// Bytes 8-9 carry the message id 0x1500.
		head[8]=0x15;
		head[9]=0x00;
		byte[] MSG_GNSSCENTERID=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID=BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG=((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		//加密标识位：00表示报文不加密
		head[17]=0x00;
		byte[]ENCRYPT_KEY=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		//消息体	
		byte[]body=new byte[29];
		// The 29-byte body holds the vehicle number in a 21-byte slot, zero-padded when shorter.
		// Then come the color at 21, data type 0x1501 at 22-23, payload length at 24-27 and the
		// result at 28.
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1501.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		
		byte vehicle_Color=body1501.getVEHICLE_COLOR();
		body[21]=vehicle_Color;
		body[22]=0x15;
		body[23]=0x01;
		// Payload length 1: only the result byte follows.
		byte[] data_Length = BytesUtil.int2bytes4(1);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte result=body1501.getResult();
		body[28]=result;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			//首尾标识先占位，转义后再写入
			bos.write(0);
			// The leading 0 and the final 0 reserve the flag positions, and the two zeros between
			// them reserve the check value.
			bos.write(head);
			bos.write(body);		
			bos.write(0);//crc
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			
			// The check value covers the whole placeholder-filled buffer and goes into the second-
			// and third-to-last bytes.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3]=CRCCode[0];
			bosBytes[bosBytes.length-2]=CRCCode[1];

			mes=T809_Util.escapeData(bosBytes);
			// The flags are set only after escaping, so they stay as single raw bytes at both
			// ends.
			mes[0]=0x5b;
			mes[mes.length-1]=0x5d;
		} catch (IOException e) {
			log.warn("",e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		log.debug("车辆单向监听应答消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}
	
}
