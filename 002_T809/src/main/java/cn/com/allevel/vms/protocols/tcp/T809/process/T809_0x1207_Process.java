/*
 * Decodes and encodes the 0x1207 request body, which carries a time range for one vehicle, and
 * frames it for sending. getBody reads a 21-byte GBK vehicle number, a colour byte, a two-byte
 * type, a four-byte length, and two eight-byte times at offsets 28 and 36. packData writes a
 * 22-byte header and a 44-byte body, adds the flag and CRC bytes, computes the CRC, escapes the
 * frame and then sets the start and end flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1207;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>主链路申请交换指定车辆定位信息消息</p>
 */
public class T809_0x1207_Process<B extends IMessageBody> extends T809_Process<B> {
	
	private static Log log = LogFactory.getLog(T809_0x1207_Process.class);
	
	/**
	 * The header is not read, and every field sits at a fixed offset from the start of data, so
	 * data must begin at the body and span 44 bytes to reach the end time.
	 */
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1207 body = new T809_0x1207();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] start_Time = BytesUtil.cutBytes(28, 8, data);
		byte[] end_Time = BytesUtil.cutBytes(36, 8, data);
		
		try {
			// If the GBK decode fails, the vehicle number is left unset and a warning is logged.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		
		// Each time field is the eight bytes cut above, converted by parseBytesToLong.
		body.setStart_Time(BytesUtil.parseBytesToLong(start_Time));
		body.setEnd_Time(BytesUtil.parseBytesToLong(end_Time));
		return body;
	}
	
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1207 body1207  = (T809_0x1207)message.getMessageBody();
		byte[] head = new byte[22];
		// 70 is the length before escaping: 1 start + 22 header + 44 body + 2 CRC + 1 end.
		byte [] datalength = BytesUtil.int2bytes4(70);
		datalength = BytesUtil.getBigDWord(0, datalength);	
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		byte [] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
		// The serial number bytes are reversed by hand, whereas the length, centre ID and key are
		// converted with getBigDWord.
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];
		// Header bytes 8-9 are fixed to 0x12 0x00, and 0x1207 itself goes into body bytes 22-23.
		head[8]=0x12;
		head[9]=0x00;
		byte [] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// This class writes fixed bytes 0x01 0x00 0x00 at 14-16 and does not use the header's
		// version flag as the 0x1205, 0x1206 and 0x1208 classes do.
		head[14]=0x01;
		head[15]=0x00;
		head[16]=0x00;
		head[17]=0x00;
		byte [] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		byte[] body = new byte[44];
		byte [] vehicle_No = null;
		try {
			vehicle_No = body1207.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A GBK encoding shorter than 21 bytes leaves zeros in the rest of the slot.
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		
		byte vehicle_Color = body1207.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		body[22] = 0x12;
		body[23] = 0x07;
		
		// 16 is the payload after the 28-byte fixed part: two eight-byte times, 28 + 16 = 44.
		byte [] data_Length = BytesUtil.int2bytes4(16);
		data_Length = BytesUtil.getBigDWord(0, data_Length);	
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		
		// The start time goes into bytes 28-35 and the end time into 36-43, so longToByteArray
		// must return eight bytes for the two times to fit side by side.
		byte[] start_Time = BytesUtil.longToByteArray(body1207.getStart_Time());
		System.arraycopy(start_Time, 0, body,28, start_Time.length);
		
		byte[] end_Time = BytesUtil.longToByteArray(body1207.getEnd_Time());
		System.arraycopy(end_Time, 0, body,36, end_Time.length);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// placeholders for start flag, CRC and end flag; filled in after escaping
			bos.write(0x00);
			bos.write(head);
			bos.write(body);
			bos.write(0x00);
			bos.write(0x00);
			bos.write(0x00);
			byte [] bosBytes = bos.toByteArray();
			// The CRC is taken over the unescaped buffer, placeholders included, and is put in the
			// two bytes before the end placeholder.
			byte [] CRCCode=  T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3]=CRCCode[0];
			bosBytes[bosBytes.length-2]=CRCCode[1];
			
			mes = T809_Util.escapeData(bosBytes);
			// The flags are written after escaping so they are not escaped, and the end flag goes
			// at the escaped array's last index.
			mes[0]=0x5B;
			mes[mes.length-1]=0x5D;
		} catch (IOException e) {
			// On an IOException the method logs it and returns null.
			log.warn("", e);
		} finally {
			if(bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		log.debug("申请交换指定车辆定位信息消息"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
