/*
 * Converts between the raw bytes of a T809 0x1202 message body and a T809_0x1202 object. getBody
 * reads fixed offsets of a 64-byte body. packData builds a complete outgoing frame from a body
 * plus the fields of its T809_MessageHeader. The frame is assembled in order: a zero placeholder,
 * a 22-byte head, the 64-byte body and three trailing zeros. The CRC from T809_Util.check fills
 * two of the trailing zeros, T809_Util.escapeData escapes the buffer, and the marks 0x5B and 0x5D
 * are written into the first and last bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1202;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1202_Process<B extends IMessageBody> extends T809_Process<B> {

	private static Log log = LogFactory.getLog(T809_0x1202_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] messageBodyBytes) {
		// The offsets match the layout packData writes: a 21-byte vehicle number, color at 21,
		// sub-type at 22, length at 24, then one 36-byte record from 28 to 63. Date and time stay
		// raw byte arrays, while the other fields go through parseBytesToShort or parseBytesToInt.
		T809_0x1202 body = new T809_0x1202();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, messageBodyBytes);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, messageBodyBytes);
		byte[] DATA_TYPE = BytesUtil.getWord(22, messageBodyBytes);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, messageBodyBytes);
		byte excrypt = BytesUtil.getByte(28, messageBodyBytes);
		byte[] date = BytesUtil.cutBytes(29, 4, messageBodyBytes);
		byte[] time = BytesUtil.cutBytes(33, 3, messageBodyBytes);
		byte[] lon = BytesUtil.cutBytes(36, 4, messageBodyBytes);
		byte[] lat = BytesUtil.cutBytes(40, 4, messageBodyBytes);
		byte[] vec1 = BytesUtil.getWord(44, messageBodyBytes);
		byte[] vec2 = BytesUtil.getWord(46, messageBodyBytes);
		byte[] vec3 = BytesUtil.cutBytes(48, 4, messageBodyBytes);
		byte[] direction = BytesUtil.getWord(52, messageBodyBytes);
		byte[] altitude = BytesUtil.getWord(54, messageBodyBytes);
		byte[] state = BytesUtil.cutBytes(56, 4, messageBodyBytes);
		byte[] alarm = BytesUtil.cutBytes(60, 4, messageBodyBytes);
		try {
			// Zero padding in the 21-byte field is kept as NUL characters in the string. If the
			// charset lookup fails, only a warning is logged and the vehicle number stays unset.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "gbk"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setExcrypt(excrypt);
		body.setDate(date);
		body.setTime(time);
		body.setLon(BytesUtil.parseBytesToInt(lon));
		body.setLat(BytesUtil.parseBytesToInt(lat));
		body.setVec1(BytesUtil.parseBytesToShort(vec1));
		body.setVec2(BytesUtil.parseBytesToShort(vec2));
		body.setVec3(BytesUtil.parseBytesToInt(vec3));
		body.setDirection(BytesUtil.parseBytesToShort(direction));
		body.setAltitude(BytesUtil.parseBytesToShort(altitude));
		body.setState(BytesUtil.parseBytesToInt(state));
		body.setAlarm(BytesUtil.parseBytesToInt(alarm));
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1202 body1202 = (T809_0x1202) message.getMessageBody();
		// The offset comments below are positions inside this 22-byte array, which follows the
		// leading start byte in the frame.
		byte[] head = new byte[22];
		// 0,4 数据长度
		byte[] datalength = BytesUtil.int2bytes4(90);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// 4,4 业务数据流水号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message
				.getMessageHeader()).getSn());
		// The serial number is copied byte by byte in the reverse order of the int2bytes4 output,
		// not through getBigDWord like the other four-byte fields.
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// 8,2 业务类型标志
		head[8] = 0x12;
		head[9] = 0x00;
		// 10,4 下级平台接入码
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message
				.getMessageHeader()).getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10,
				MSG_GNSSCENTERID.length);
		// 14,3 协议版本号
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader())
				.getVersonFlag();
		// The version bytes are copied at their own length, so they must be 3 bytes to fill
		// offsets 14 to 16 without reaching the encryption flag.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		// 17,1 报文加密标识位
		// 18,4 数据加密密钥
		// The body is sent unencrypted, so the flag is 0 as in the sibling classes.
		byte ENCRYPT_FLAG = 0;
		head[17] = ENCRYPT_FLAG;
		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader())
						.getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		// 21,1车牌颜色
		byte[] body = new byte[64];
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1202.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		byte vehicle_Color = body1202.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		// 22,2 子业务类型标识
		body[22] = 0x12;
		body[23] = 0x02;
		// 24,4 数据长度
		byte[] data_Length = BytesUtil.int2bytes4(36);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		// 28,1 加密标识
		byte excrypt = body1202.getExcrypt();
		body[28] = excrypt;
		// 29,4 日期
		byte[] date = body1202.getDate();
		// Date and time are copied at the lengths stored in the body, so they must be 4 and 3
		// bytes to stay within their slots.
		System.arraycopy(date, 0, body, 29, date.length);
		// 33,3 时间
		byte[] time = body1202.getTime();
		System.arraycopy(time, 0, body, 33, time.length);
		// 36,4 经度
		byte[] lon = BytesUtil.intToByteArray(body1202.getLon());
		System.arraycopy(lon, 0, body, 36, lon.length);
		// 40,4 纬度
		byte[] lat = BytesUtil.intToByteArray(body1202.getLat());
		System.arraycopy(lat, 0, body, 40, lat.length);
		// 44,2 车辆速度
		byte[] vec1 = BytesUtil.int2bytes2(body1202.getVec1());
		System.arraycopy(vec1, 0, body, 44, vec1.length);
		// 46,2 行驶记录速度
		byte[] vec2 = BytesUtil.int2bytes2(body1202.getVec2());
		System.arraycopy(vec2, 0, body, 46, vec2.length);
		// 48,4 车辆当前总里程数
		byte[] vec3 = BytesUtil.intToByteArray(body1202.getVec3());
		System.arraycopy(vec3, 0, body, 48, vec3.length);
		// 52,2方向
		byte[] direction = BytesUtil.int2bytes2(body1202.getDirection());
		System.arraycopy(direction, 0, body, 52, direction.length);
		// 54,2海拔高度，单位为米
		byte[] altitude = BytesUtil.int2bytes2(body1202.getAltitude());
		System.arraycopy(altitude, 0, body, 54, altitude.length);
		// 56,4车辆状态
		byte[] state = BytesUtil.intToByteArray(body1202.getState());
		System.arraycopy(state, 0, body, 56, state.length);
		// 60,4报警状态
		byte[] alarm = BytesUtil.intToByteArray(body1202.getAlarm());
		System.arraycopy(alarm, 0, body, 60, alarm.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The leading zero and the three trailing zeros reserve room for the start mark, the
			// two CRC bytes and the end mark, so the CRC is computed over a buffer of final
			// unescaped length.
			bos.write((byte) 0);
			bos.write(head);
			bos.write(body);
			bos.write((byte) 0);
			bos.write((byte) 0);
			bos.write((byte) 0);
			byte[] bosBytes = bos.toByteArray();
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			// The CRC is placed before escaping and the marks only after it, so escapeData sees
			// zero placeholders at both ends rather than the mark values.
			mes = T809_Util.escapeData(bosBytes);
			mes[0] = 0x5B;
			mes[mes.length - 1] = 0x5D;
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
		return mes;
	}
	
	/**
	 * Decodes a sample hex frame and logs it as GBK text.
	 */
	public static void main(String[] args) {
		// The result is logged at debug level, so nothing is printed unless debug logging is
		// enabled for this class.
		byte[] datas = BytesUtil
				.toStringHex("5b0000005a02000020861200009896830100000000000000bcbd4a45333831300000000000000000000000000002120200000024001c0807df0a0e0006eb740b024e17fa0000000000000000000000000000000300000000667f5d");
		try {
			log.debug(new String(datas, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
