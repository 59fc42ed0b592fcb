/*
 * Decodes and encodes T809 messages with inner data type 0x1502, which carry a photo. getBody
 * reads the common fields, then a response flag, 36 bytes of GNSS data, a lens id, a photo length,
 * a size type, a type and the photo bytes into a T809_0x1502. packData sizes the header length,
 * body and payload length from the photo array. It fills a 22-byte header and a body of 72 + photo
 * length bytes, adds the check value, escapes the buffer and sets the 0x5b and 0x5d flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1502;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1502_Process<B extends IMessageBody> extends T809_Process<B> {
	
	private static Log log = LogFactory.getLog(T809_0x1502_Process.class);
	
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1502 body = new T809_0x1502();
		// Body layout: bytes 0-20 are the vehicle number, 21 the color, 22-23 the data type, 24-27
		// the data length, and the payload runs from 28 to the end.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		byte photo_Rsp_Flag=BytesUtil.getByte(28, data);
		// The GNSS data is a fixed 36-byte block at 29-64. The lens id at 65, photo length at
		// 66-69, size type at 70 and type at 71 follow it. The photo is then taken from 72 to the
		// buffer end, not sized by the photo-length field.
		byte[] gnss_Data=BytesUtil.cutBytes(29,36, data);
		byte lens_Id=BytesUtil.getByte(65, data);
		byte[] photo_Len=BytesUtil.cutBytes(66,4, data);
		byte size_Type=BytesUtil.getByte(70, data);
		byte type=BytesUtil.getByte(71, data);
		byte[] photo=BytesUtil.cutBytes(72,data.length-72, data);
		
		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);	
		body.setPhoto_Rsp_Flag(photo_Rsp_Flag);
		body.setGnss_Data(gnss_Data);
		body.setLens_Id(lens_Id);
		body.setPhoto_len(BytesUtil.parseBytesToInt(photo_Len));
		body.setSize_Type(size_Type);
		body.setType(type);
		body.setPhoto(photo);
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1502 body1502 = (T809_0x1502) message.getMessageBody();
		
		byte[]head=new byte[22];
		byte[] photo=body1502.getPhoto();
		// Frame size before escaping is 1 + 22 header + (72 + photo length) body + 2 check + 1 end
		// = 98 + photo length; for example, a 1000-byte photo gives 1098.
		byte[]datalength=BytesUtil.int2bytes4(98+photo.length);
		datalength=BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		
		// The serial number's bytes are stored in the reverse order of int2bytes4's output.
		byte[] MSG_SN=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];
		// Bytes 8-9 carry the message id 0x1500, and the sub-type 0x1502 goes in body bytes 22-23.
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
		byte[]body=new byte[72+photo.length];
		// The body is 72 fixed bytes plus the photo. The vehicle number sits in a zero-padded
		// 21-byte slot, then come the color at 21, type 0x1502 at 22-23 and payload length at
		// 24-27.
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1502.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		
		byte vehicle_Color=body1502.getVEHICLE_COLOR();
		body[21]=vehicle_Color;
		body[22]=0x15;
		body[23]=0x02;
		// 44 + photo length = 1 flag + 36 GNSS + 1 lens + 4 length + 1 size + 1 type + photo; for
		// example, 1044 for a 1000-byte photo.
		byte[] data_Length = BytesUtil.int2bytes4(44+photo.length);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte photoRspFlag=body1502.getPhoto_Rsp_Flag();
		body[28]=photoRspFlag;
		byte[] gnssData=body1502.getGnss_Data();
		// gnssData is copied with its own length, and 36 bytes fill the slot exactly up to the
		// lens id at 65.
		System.arraycopy(gnssData, 0, body, 29, gnssData.length);
		byte lensId=body1502.getLens_Id();
		body[65]=lensId;
		byte[]photoLen=BytesUtil.int2bytes4(photo.length);
		photoLen=BytesUtil.getBigDWord(0, photoLen);
		System.arraycopy(photoLen, 0, body, 66, photoLen.length);
		byte sizeType=body1502.getSize_Type();
		body[70]=sizeType;
		byte type=body1502.getType();
		body[71]=type;
		// The photo bytes fill the body from offset 72 to its end.
		System.arraycopy(photo, 0, body, 72, photo.length);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			//首尾标识先占位，转义后再写入
			bos.write(0);
			// The leading 0 and the last 0 reserve the flag positions, and the two zeros between
			// them reserve the check value.
			bos.write(head);
			bos.write(body);		
			bos.write(0);//crc
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			
			// The check value covers the whole placeholder-filled buffer and is written into the
			// two bytes before the end placeholder.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3]=CRCCode[0];
			bosBytes[bosBytes.length-2]=CRCCode[1];

			mes=T809_Util.escapeData(bosBytes);
			// The flags are set after escaping, so they are not escaped themselves.
			mes[0]=0x5b;
			mes[mes.length-1]=0x5d;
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
		log.debug("车辆拍照应答消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}
	
}
