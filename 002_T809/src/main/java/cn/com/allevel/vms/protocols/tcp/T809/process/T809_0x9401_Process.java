/*
 * Encodes and decodes the 0x9401 body, a fixed 120-byte layout. Bytes 0-27 hold the vehicle
 * number, color, data type and data length. They are followed by warning source, type and time,
 * supervision ID, end time and level, then the supervisor's name, phone and email in 16-, 20- and
 * 32-byte slots. getBody reads each field at its fixed offset. packData writes the same offsets
 * into a zero-filled 120-byte array behind a 22-byte header, adds a CRC, escapes the buffer and
 * sets the 0x5b and 0x5d markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9401;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 0x9401	报警督办请求
 *
 */
public class T809_0x9401_Process<B extends IMessageBody> extends T809_Process<B>{
	private static Log log = LogFactory.getLog(T809_0x9401_Process.class);
	/**
	 * DATA keeps everything from 28 on and is also sliced field by field. The reads reach byte
	 * 119, the last byte of the email slot, so a complete body is at least 120 bytes long.
	 */
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9401 body =  new T809_0x9401();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);
		
		byte Warn_Src = BytesUtil.getByte(28, data);
		
		byte[] Warn_Type = BytesUtil.getWord(29, data);
		byte[] Warn_Time=BytesUtil.cutBytes(31,8,data);
		byte[] SuperVision_Id=BytesUtil.cutBytes(39,4,data);
		byte[] SuperVision_EndTime=BytesUtil.cutBytes(43,8,data);
		byte SuperVision_Level = BytesUtil.getByte(51, data);
		byte[] SuperVisor = BytesUtil.cutBytes(52, 16, data);
		byte[] SuperVision_Tel = BytesUtil.cutBytes(68, 20, data);
		byte[] SuperVision_Emal = BytesUtil.cutBytes(88, 32, data);
		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		
		body.setWarn_Src(Warn_Src);
		body.setWarn_Type(BytesUtil.parseBytesToShort(Warn_Type));
		// Both times are read as 8-byte values through parseBytesToLong, and the supervision ID as
		// 4 bytes through parseBytesToInt.
		body.setWarn_Time(BytesUtil.parseBytesToLong(Warn_Time));
		body.setSuperVision_Id(BytesUtil.parseBytesToInt(SuperVision_Id));
		body.setSuperVision_EndTime(BytesUtil.parseBytesToLong(SuperVision_EndTime));
		body.setSuperVision_Level(SuperVision_Level);
		try {
			// Each text field is decoded at its full slot width, so zero padding after a shorter
			// value stays in the string as NUL characters.
			body.setSuperVisor(new String(SuperVisor,"GBK"));
		} catch (UnsupportedEncodingException e) {
			
			log.warn("",e);
		}
		try {
			body.setSuperVision_Tel(new String(SuperVision_Tel,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			
			log.warn("",e);
		}
		try {
			body.setSuperVision_Emal(new String(SuperVision_Emal,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			
			log.warn("",e);
		}
		return body;
	}
	
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9401 body9401 =  (T809_0x9401) message.getMessageBody();
		byte[] head = new byte[22];
		// 146 is the whole unescaped frame: 1 start + 22 header + 120 body + 2 CRC + 1 end. It is
		// constant because every field here has a fixed width.
		byte[] datalength = BytesUtil.int2bytes4(146);//数据长度
		datalength =  BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// The serial number's bytes are placed by hand in the reverse of int2bytes4's order; the
		// other 4-byte header fields go through getBigDWord.
		byte[] MSG_SN= BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//MSG_SN
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];	
		head[8]=(byte) 0x94;//MSG_ID
		head[9]=0x00;//MSG_ID
		byte[] MSG_GNSSCENTERID =BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());//中心ID
		MSG_GNSSCENTERID =  BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//版本标识
		// The version flag is copied at its own length from offset 14; head[17] is written
		// afterward and ends as 0.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0;//保留
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		// 120 = 28 prefix bytes + 92 data bytes. Any byte not written below stays 0, which pads
		// the text slots.
		byte[] body = new byte[30 + 30 + 30 + 30 ];
		byte[] VEHICLE_NO = null;
		try {
			VEHICLE_NO = body9401.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The GBK plate is copied at its own length into the 21-byte slot 0-20. A shorter plate
		// leaves zero bytes, and the color is written afterward at 21.
		System.arraycopy(VEHICLE_NO, 0, body, 0, VEHICLE_NO.length);
		
		byte VEHICLE_COLOR = body9401.getVEHICLE_COLOR();
		body[21] =  VEHICLE_COLOR;
				
		body[22] = (byte) 0x94;
		body[23] = (byte) 0x01;
		
		// 92 = 1 source + 2 type + 8 time + 4 ID + 8 end time + 1 level + 16 name + 20 phone + 32
		// email, the bytes from 28 to 119.
		byte[] DATA_LENGTH = BytesUtil.int2bytes4(90+2);//数据长度
		DATA_LENGTH = BytesUtil.getBigDWord(0, DATA_LENGTH);	
		System.arraycopy(DATA_LENGTH, 0, body, 24, DATA_LENGTH.length);
		
		//报警信息来源1+报警类型2+报警发生时间8+督办id4+督办截止时间8+督办级别1
		byte Warn_Src = body9401.getWarn_Src();
		body[28] = Warn_Src;
				
		// Warn_Type and both times are copied in the byte order that int2bytes2 and
		// longToByteArray produce. SuperVision_Id, like the header fields, goes through
		// getBigDWord.
		byte[] Warn_Type = BytesUtil.int2bytes2(body9401.getWarn_Type());
		System.arraycopy(Warn_Type, 0, body, 29, Warn_Type.length);
				
		byte[] Warn_Time = BytesUtil.longToByteArray(body9401.getWarn_Time());
		System.arraycopy(Warn_Time, 0, body, 31, Warn_Time.length);
				
		byte[] SuperVision_Id = BytesUtil.int2bytes4(body9401.getSuperVision_Id());
		SuperVision_Id =  BytesUtil.getBigDWord(0, SuperVision_Id);
		System.arraycopy(SuperVision_Id, 0, body, 39, SuperVision_Id.length);
				
		byte[] SuperVision_EndTime = BytesUtil.longToByteArray(body9401.getSuperVision_EndTime());
		System.arraycopy(SuperVision_EndTime, 0, body, 43, SuperVision_EndTime.length);
		
		byte SuperVision_Level = body9401.getSuperVision_Level();
		body[51] = SuperVision_Level;
				
		//姓名+电话+email
		byte[] SuperVisor = null;
		try {
			SuperVisor = body9401.getSuperVisor().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Fixed slots: name 52-67 (16), tel 68-87 (20), email 88-119 (32, a longer email is cut).
		// The name is GBK, as parsing decodes it; parsing reads tel and email as US-ASCII.
		System.arraycopy(SuperVisor, 0, body, 52, SuperVisor.length);
				
		byte[] SuperVision_Tel = body9401.getSuperVision_Tel().getBytes();
		System.arraycopy(SuperVision_Tel, 0, body, 68, SuperVision_Tel.length);
				
		byte[] SuperVision_Emal = body9401.getSuperVision_Emal().getBytes();
		System.arraycopy(SuperVision_Emal, 0, body, 88, Math.min(SuperVision_Emal.length, 32));
		
				
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The 0x00 bytes before and after hold the places of the start marker, the two CRC
			// bytes and the end marker. The buffer is 146 bytes, with the CRC at 143-144 and the
			// end at 145.
			bos.write( 0x00);
			bos.write(head);
			bos.write(body);
			bos.write( 0x00);
			bos.write( 0x00);
			bos.write( 0x00);
			byte[] bosBytes = bos.toByteArray();
			// The CRC covers the whole placeholder buffer and overwrites the two bytes before the
			// end placeholder.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3] = CRCCode[0];
			bosBytes[bosBytes.length-2] = CRCCode[1];
			// Escaping runs first, so the markers are written onto the escaped array unescaped;
			// the result can exceed 146 bytes.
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
		
		log.debug("报警督办请求"+BytesUtil.bytesToHexString(mes));		
		return mes;
	}
	
}
