/*
 * Decodes and encodes the T809 message whose body carries data type 0x120A: a vehicle number and
 * colour, followed by a driver name, driver ID, licence and organisation name. getBody reads each
 * field from a fixed offset into a T809_0x120A, decoding the names as GBK and the ID and licence
 * as US-ASCII. packData builds a 22-byte header with fixed version bytes and a 304-byte body at
 * the same offsets. It then adds the check bytes, escapes the frame and sets its first and last
 * bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x120A;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上报驾驶员身份识别信息应答消息
 * 
 */
public class T809_0x120A_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x120A_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x120A body = new T809_0x120A();
		// Offsets: 0–20 vehicle number, 21 colour, 22–23 data type, 24–27 data length, 28–43
		// driver name, 44–63 driver ID, 64–103 licence and 104–303 organisation name.
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] driver_Name = BytesUtil.cutBytes(28, 16, data);
		byte[] driver_Id = BytesUtil.cutBytes(44, 20, data);
		byte[] licence = BytesUtil.cutBytes(64, 40, data);
		byte[] org_Name = BytesUtil.cutBytes(104, 200, data);

		// Each decoded string keeps any zero padding from its slot as NUL characters. A decoding
		// failure logs a warning and leaves only that field unset; the remaining fields are still
		// read.
		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		try {
			body.setDriver_Name(new String(driver_Name, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		try {
			body.setDriver_Id(new String(driver_Id, "US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		try {
			body.setLicence(new String(licence, "US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		try {
			body.setOrg_Name(new String(org_Name, "GBK"));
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
		T809_0x120A body120A = (T809_0x120A) message.getMessageBody();

		// 包头 22个字节
		byte[] head = new byte[22];

		// 包头0到3表示本消息的总长度
		byte[] datalength = BytesUtil.int2bytes4(330);
		// 330 = 1 leading placeholder + 22 header + 304 body + 2 check bytes + 1 end byte.
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);

		// 包头 4到7表示消息流水号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		// The sequence number's bytes from int2bytes4 are stored in reverse order by hand, not
		// through getBigDWord.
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

		// 协议版本 14-- 16

		head[14] = 0x01;
		// Here version bytes 14–16 are fixed as 0x01 0x00 0x00 rather than copied from
		// getVersonFlag, as the 0x1209 and 0x120B packers do.
		head[15] = 0x00;
		head[16] = 0x00;
		head[17] = 0;// 标记位，默认设定为0

		// 包头 18到21 表示数据加密
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// 304 = 28 bytes of vehicle, colour and type fields, plus 16 + 20 + 40 + 200 for the four
		// driver fields. The array starts zeroed, and those zeros are the padding after each
		// shorter field.
		byte[] body = new byte[304];
		byte[] vehicle_No = null;

		try {
			vehicle_No = body120A.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		byte vehicle_Color = body120A.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		body[22] = 0x12;
		body[23] = 0x0A;
		// 276 is the body size after the 28-byte prefix: 304 − 28.
		byte[] data_Length = BytesUtil.int2bytes4(276);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		byte[] driverName = null;
		try {
			driverName = body120A.getDriver_Name().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Each field is copied at its fixed offset with zero padding after it. The ID and licence
		// must fit their slots; the two names are cut to their 16 and 200 bytes.
		System.arraycopy(driverName, 0, body, 28, Math.min(driverName.length, 16));
		// The ID and licence are encoded with the platform default charset, while getBody decodes
		// them as US-ASCII.
		byte[] driverId = body120A.getDriver_Id().getBytes();
		System.arraycopy(driverId, 0, body, 44, driverId.length);
		byte[] licence = body120A.getLicence().getBytes();
		System.arraycopy(licence, 0, body, 64, licence.length);
		byte[] orgName = null;
		try {
			orgName = body120A.getOrg_Name().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(orgName, 0, body, 104, Math.min(orgName.length, 200));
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
			// The check is computed with zeros still in the check and end slots, then written into
			// the two bytes before the end byte.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The end bytes are written after escapeData returns, so they are never passed through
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
		// If the IOException branch ran, mes is null and null is returned.
		log.debug("上报驾驶员身份识别信息应答消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}
}
