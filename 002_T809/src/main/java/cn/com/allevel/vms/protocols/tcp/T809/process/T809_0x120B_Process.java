/*
 * Decodes and encodes the T809 message whose body carries data type 0x120B, a vehicle's electronic
 * waybill of variable length. getBody reads the fixed vehicle and type fields and takes the rest
 * of the data as GBK waybill text. packData encodes the waybill first, because its byte count
 * sizes the total length, the body array and two length fields. It then builds the header and
 * body, adds the check bytes, escapes the frame and sets its first and last bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x120B;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上报车辆电子运单应答消息
 * 
 */
public class T809_0x120B_Process<B extends IMessageBody> extends T809_Process<B> {

	private static Log log = LogFactory.getLog(T809_0x120B_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x120B body = new T809_0x120B();
		// Fixed offsets: 0–20 vehicle number, 21 colour, 22–23 data type, 24–27 data length and
		// 28–31 waybill length.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] eWaybill_Length = BytesUtil.cutBytes(28, 4, data);
		// The waybill text is everything from offset 32 to the end of data. The length parsed from
		// offset 28 is stored, but it is not used to bound the text.
		byte[] eWaybill_Info = BytesUtil.cutBytes(32, data.length - 32, data);

		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setEwaybill_Length(BytesUtil.parseBytesToInt(eWaybill_Length));
		try {
			// Any trailing zero bytes in data stay in the text as NUL characters. A decoding
			// failure only logs a warning.
			body.setEwaybill_Info(new String(eWaybill_Info, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		return body;
	}

	/**
	 * 打包
	 */
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x120B body120B = (T809_0x120B) message.getMessageBody();
		// 包头 22个字节
		byte[] head = new byte[22];
		byte[] ewayBillInfo = null;
		try {
			// Encoded before the header is built, because its GBK byte count drives every length
			// written below.
			ewayBillInfo = body120B.getEwaybill_Info().getBytes("gbk");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// 包头0到3表示本消息的总长度
		byte[] datalength = BytesUtil.int2bytes4(58 + ewayBillInfo.length);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// 包头 4到7表示消息流水号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		// The sequence number's int2bytes4 bytes are written in reverse order by hand.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// 包头 8 和9 表示消息ID
		// MsgId 0x1200
		head[8] = 0x12;
		head[9] = 0x00;
		// 包头 10到13 接入码 表示消息的接入码
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		// 协议版本 从第14个字节开始
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0x00;// 标记位
		// 包头 18到21 表示数据加密
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		// The body is 32 fixed bytes plus the waybill. With a 10-byte waybill it is 42 bytes long,
		// and the waybill sits at 32–41.
		byte[] body = new byte[32 + ewayBillInfo.length]; // 消息内容
		byte[] vehicle_No = null;
		try {
			vehicle_No = body120B.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		byte vehicle_Color = body120B.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		body[22] = 0x12;
		body[23] = 0x0B;
		// The data length counts the 4-byte waybill length field plus the waybill: 14 in the
		// 10-byte example. The field at offset 28 holds just the waybill's 10.
		byte[] data_Length = BytesUtil.int2bytes4(4 + ewayBillInfo.length);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte[] ewayBillLength = BytesUtil.int2bytes4(ewayBillInfo.length);
		ewayBillLength = BytesUtil.getBigDWord(0, ewayBillLength);
		System.arraycopy(ewayBillLength, 0, body, 28, ewayBillLength.length);
		System.arraycopy(ewayBillInfo, 0, body, 32, ewayBillInfo.length);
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
			// The check covers the frame with zeros still in its last three bytes, and the result
			// fills the two check slots.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The first and last bytes are set after escapeData, so they are never passed through
			// it.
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
		// After a caught IOException, mes is null and is returned as such.
		log.debug("上报车辆电子运单应答消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
