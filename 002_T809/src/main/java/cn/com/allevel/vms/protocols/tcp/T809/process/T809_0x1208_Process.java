/*
 * Decodes and encodes the 0x1208 vehicle message body and builds the escaped frame sent for it.
 * getBody takes a 21-byte GBK vehicle number, a colour byte, a two-byte data type and a four-byte
 * data length from fixed offsets in a byte array that starts at the body. packData lays out a
 * 22-byte header and a 28-byte body between one leading byte and three trailing bytes. It computes
 * the CRC, escapes the frame and then sets the start and end flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1208;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>取消交换指定车辆定位信息请求</p>
 */
public class T809_0x1208_Process<B extends IMessageBody> extends T809_Process<B> {
	
	private static Log log = LogFactory.getLog(T809_0x1208_Process.class);
	
	/**
	 * The header parameter is not used, and the fixed offsets 0, 21, 22 and 24 require data to
	 * start at the first body byte.
	 */
	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1208 body = new T809_0x1208();
		 byte [] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		 byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		 byte [] DATA_TYPE = BytesUtil.getWord(22, data);
		 byte [] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		 
		 try {
			// If the GBK decode fails, the warning is logged and the vehicle number stays unset;
			// any zero padding is kept in the string.
			body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		 body.setVEHICLE_COLOR(VEHICLE_COLOR);
		 body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		 body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		 
		return body;
	}
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1208 body1208  = (T809_0x1208)message.getMessageBody();
		byte[] head = new byte[22];
		// 54 counts the unescaped frame: 1 + 22 header + 28 body + 2 CRC + 1 = 54.
		byte [] datalength = BytesUtil.int2bytes4(54);
		datalength = BytesUtil.getBigDWord(0, datalength);	
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		byte [] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
		// These bytes are reversed by hand from int2bytes4's order, while the other four-byte
		// fields use getBigDWord.
		head[4]=MSG_SN[3];
		head[5]=MSG_SN[2];
		head[6]=MSG_SN[1];
		head[7]=MSG_SN[0];
		// Bytes 8-9 stay 0x12 0x00, and the specific type 0x1208 is written into body bytes 22-23.
		head[8]=0x12;
		head[9]=0x00;
		byte [] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG=((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();
		// The version flag is expected to take up exactly bytes 14-16, since byte 17 and the key
		// at 18-21 overwrite anything beyond that.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17]=0x00;
		byte [] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		
		byte[] body = new byte[28];
		byte [] vehicle_No = null;
		try {
			vehicle_No = body1208.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The rest of the 21-byte slot stays zero when the GBK encoding is shorter.
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		
		byte vehicle_Color = body1208.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		body[22] = 0x12;
		body[23] = 0x08;
		
		// The data length is zero because nothing follows the 28-byte body.
		byte [] data_Length = BytesUtil.int2bytes4(0);
		data_Length = BytesUtil.getBigDWord(0, data_Length);	
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		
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
			// The CRC is computed over the buffer with its placeholder bytes and stored before
			// escaping, so escaping applies to it too.
			byte [] CRCCode=  T809_Util.check(bosBytes);
			bosBytes[bosBytes.length-3]=CRCCode[0];
			bosBytes[bosBytes.length-2]=CRCCode[1];
			
			mes = T809_Util.escapeData(bosBytes);
			// Setting the flags after escaping keeps them unescaped, and because escaping can make
			// the array longer, the header's 54 does not count the added bytes.
			mes[0]=0x5B;
			mes[mes.length-1]=0x5D;
		} catch (IOException e) {
			// If writing fails, mes remains null and null is returned after the debug log.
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
		log.debug("取消交换指定车辆定位信息"+BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
