/*
 * Decodes and encodes T809 messages whose inner data type is 0x1403. getBody reads a body buffer
 * at fixed offsets into a T809_0x1403. packData builds a complete frame from a T809_0x1403 body
 * and a T809_MessageHeader. It fills a 22-byte header and a 33-byte body, lays them between
 * placeholder flag bytes and three trailing zeros, and writes the two-byte check value. It then
 * escapes the buffer and sets the 0x5b and 0x5d flags last. A main method decodes a hex literal as
 * GBK text and logs it.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1403;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1403_Process<B extends IMessageBody> extends T809_Process<B> {
	
	private static Log log = LogFactory.getLog(T809_0x1403_Process.class);
	
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1403 body = new T809_0x1403();
		// Body layout read at fixed offsets: bytes 0-20 are the vehicle number, 21 the color,
		// 22-23 the data type, 24-27 the data length, and the payload runs from 28 to the end; the
		// reads below assume at least 33 bytes.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		// The payload is read a second time: bytes 28-31 are the info id and byte 32 the result,
		// the same 5 bytes that packData writes.
		byte[] info_Id = BytesUtil.cutBytes(28,4, data);
		byte result=BytesUtil.getByte(32, data);
		try {
			// If GBK is unavailable, the warning is logged and the vehicle number stays unset, but
			// every other field is still filled.
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);	
		body.setInfo_Id(BytesUtil.parseBytesToInt(info_Id));
		body.setResult(result);
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1403 body1403 = (T809_0x1403) message.getMessageBody();
		
		byte[]head=new byte[22];
		// 59 is the whole frame size before escaping: 1 start flag + 22 header + 33 body + 2 check
		// bytes + 1 end flag.
		byte[]datalength=BytesUtil.int2bytes4(59);
		datalength=BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		
		// The serial number's four bytes are stored in the reverse order of int2bytes4's output,
		// by hand rather than through getBigDWord.
		byte[] MSG_SN=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];
		// Bytes 8-9 carry the message id 0x1400.
		head[8]=0x14;
		head[9]=0x00;
		byte[] MSG_GNSSCENTERID=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID=BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG=((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();
		// The version flag is copied to offset 14 before byte 17 is set, so the encryption flag is
		// the last header byte written there.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		//加密标识位：00表示报文不加密
		head[17]=0x00;
		byte[]ENCRYPT_KEY=BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		//消息体	
		byte[]body=new byte[33];
		// The 33-byte body holds a 21-byte vehicle number slot, zero-padded when the GBK bytes are
		// shorter. Then come the color at 21, data type 0x1403 at 22-23, payload length at 24-27,
		// info id at 28-31 and result at 32.
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1403.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		
		byte vehicle_Color=body1403.getVEHICLE_COLOR();
		body[21]=vehicle_Color;
		body[22]=0x14;
		body[23]=0x03;
		// 5 = 4-byte info id + 1-byte result.
		byte[] data_Length = BytesUtil.int2bytes4(5);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte[] infoId = BytesUtil.int2bytes4(body1403.getInfo_Id());
		infoId = BytesUtil.getBigDWord(0, infoId);
		System.arraycopy(infoId, 0, body, 28, infoId.length);
		byte result=body1403.getResult();
		body[32]=result;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			//首尾标识先占位，转义后再写入
			bos.write(0);
			// The leading 0 and the last trailing 0 hold the places of the start and end flags;
			// the two zeros between are the check-value slot.
			bos.write(head);
			bos.write(body);		
			bos.write(0);//crc
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			
			// The check value is computed over the whole buffer, placeholders included, then
			// written into the two bytes just before the end placeholder.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3]=CRCCode[0];
			bosBytes[bosBytes.length-2]=CRCCode[1];

			mes=T809_Util.escapeData(bosBytes);
			// The flags are written after escapeData so that they are not escaped themselves; on
			// an IOException mes stays null.
			mes[0]=0x5b;
			mes[mes.length-1]=0x5d;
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
		log.debug("主动上报报警处理结果信息消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}
	
	/**
	 * Turns a hex literal into bytes, decodes them as GBK and logs the text at debug level.
	 */
	public static void main(String[] args) {
		String hex="d6d5b6cbb3b5c1beb7c7b7a8cebbd2c6";	
		byte[] bytes=BytesUtil.toStringHex(hex);
		String text="";
		try {
			text=new String(bytes,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		log.debug(text);
	}
	
}
