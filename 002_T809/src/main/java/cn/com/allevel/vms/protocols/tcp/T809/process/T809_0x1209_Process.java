/*
 * Decodes and encodes the T809 message whose body carries data type 0x1209: a vehicle number, its
 * colour, and a start and an end time. getBody reads these fields from fixed offsets in the raw
 * body into a T809_0x1209. packData does the reverse: it fills a 22-byte header from the message
 * header and a 44-byte body, then adds the check bytes, escapes the frame and sets its end bytes.
 * Both methods rely on the same field offsets, so a change to the layout must be made in each.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1209;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 补发车辆定位信息请求消息
 * 
 */
public class T809_0x1209_Process<B extends IMessageBody> extends T809_Process<B> {

	private static Log log = LogFactory.getLog(T809_0x1209_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1209 body = new T809_0x1209();
		// Body layout read here: bytes 0–20 vehicle number, 21 colour, 22–23 data type, 24–27 data
		// length, 28–35 start time and 36–43 end time. The header argument is not consulted.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] start_Time = BytesUtil.cutBytes(28, 8, data);
		byte[] end_Time = BytesUtil.cutBytes(36, 8, data);

		try {
			// The String constructor does not trim, so zero padding in the 21-byte slot stays in
			// the value as NUL characters. If decoding fails, a warning is logged and the number
			// stays unset.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setStart_Time(BytesUtil.parseBytesToLong(start_Time));
		body.setEnd_Time(BytesUtil.parseBytesToLong(end_Time));

		return body;
	}

	/**
	 * 打包
	 */
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1209 body1209 = (T809_0x1209) message.getMessageBody();
		// The total length is 70: 1 leading placeholder + 22 header + 44 body + 2 check bytes + 1
		// end byte, which matches what is written to bos below.
		byte[] head = new byte[22];
		byte[] datalength = BytesUtil.int2bytes4(70);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// The sequence number's int2bytes4 bytes are stored in reverse order by hand. The other
		// header integers go through getBigDWord instead.
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// Header message ID bytes 8–9 are 0x12 0x00. The 0x1209 data type is written into the
		// body, at bytes 22–23.
		head[8] = 0x12;
		head[9] = 0x00;
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0x00;// 标记位
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		// A new array starts all zero, so any field shorter than its slot is zero padded. The GBK
		// vehicle number must be at most 21 bytes, or the copy runs past its slot.
		byte[] body = new byte[44]; // 消息内容
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1209.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		byte vehicle_Color = body1209.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		body[22] = 0x12;
		body[23] = 0x09;
		// The data length of 16 counts the two eight-byte times that follow, at offsets 28 and 36.
		byte[] data_Length = BytesUtil.int2bytes4(16);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte[] start_Time = BytesUtil.longToByteArray(body1209.getStart_Time());
		System.arraycopy(start_Time, 0, body, 28, start_Time.length);
		byte[] end_Time = BytesUtil.longToByteArray(body1209.getEnd_Time());
		System.arraycopy(end_Time, 0, body, 36, end_Time.length);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			bos.write(0x00);
			bos.write(head);
			bos.write(body);
			bos.write(0x00);// 校验码
			bos.write(0x00);// 校验码
			bos.write(0x00);// 终结符
			byte[] bosBytes = bos.toByteArray();
			// The check is computed over the whole frame while the two check slots and the end
			// slot still hold zeros. Its two bytes are then stored at length−3 and length−2,
			// before escaping.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The first and last bytes are set only after escapeData returns, so these two values
			// are never passed through it.
			mes[0] = 0x5b;
			mes[mes.length - 1] = 0x5d;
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
		// When the IOException branch has run, mes is still null, and that null is what gets
		// returned.
		log.debug("补发车辆定位信息请求消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
