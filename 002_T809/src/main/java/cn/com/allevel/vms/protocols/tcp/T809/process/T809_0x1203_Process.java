/*
 * Converts between the raw bytes of a T809 0x1203 message body and a T809_0x1203 object, where the
 * body holds a variable number of 36-byte position records. getBody reads the count byte and
 * collects each record's fields into parallel lists. packData builds an outgoing frame from the
 * body's getGPSInfo string records, which it parses into binary fields. The framing matches the
 * 0x1202 processor: a 22-byte head with header fields, the body, a CRC placed before escaping, and
 * the marks 0x5B and 0x5D set last. Unlike the fixed 0x1202 frame, the lengths scale with the
 * record count.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1203;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1203_Process<B extends IMessageBody> extends T809_Process<B> {

	private static Log log = LogFactory.getLog(T809_0x1203_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] messageBodyBytes) {
		T809_0x1203 body = new T809_0x1203();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, messageBodyBytes);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, messageBodyBytes);
		byte[] DATA_TYPE = BytesUtil.getWord(22, messageBodyBytes);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, messageBodyBytes);

		// getByte returns a byte, so widening to int sign-extends. A count byte of 0x80 or more
		// becomes negative, and the loop then reads no records.
		int gnss_CNT = BytesUtil.getByte(28, messageBodyBytes);
		// These twelve lists run in parallel: index i in each holds one field of record i. The
		// fields are kept as raw bytes (Byte for the flag) without numeric conversion, unlike the
		// 0x1202 decoder.
		List excryptList = new ArrayList();
		List dateList = new ArrayList();
		List timeList = new ArrayList();
		List lonList = new ArrayList();
		List latList = new ArrayList();
		List vec1List = new ArrayList();
		List vec2List = new ArrayList();
		List vec3List = new ArrayList();
		List directionList = new ArrayList();
		List altitudeList = new ArrayList();
		List stateList = new ArrayList();
		List alarmList = new ArrayList();

		for (int i = 0; i < gnss_CNT; i++) {
			// 29,1 加密标识
			byte excrypt = BytesUtil.getByte(29 + 36 * i, messageBodyBytes);
			excryptList.add(excrypt);
			// 30,4 日期
			byte[] date = BytesUtil.cutBytes(30 + 36 * i, 4, messageBodyBytes);
			dateList.add(date);
			// 34,3 时间
			byte[] time = BytesUtil.cutBytes(34 + 36 * i, 3, messageBodyBytes);
			timeList.add(time);
			// 37,4 经度
			byte[] lon = BytesUtil.cutBytes(37 + 36 * i, 4, messageBodyBytes);
			lonList.add(lon);
			// 41,4 纬度
			byte[] lat = BytesUtil.cutBytes(41 + 36 * i, 4, messageBodyBytes);
			latList.add(lat);
			// 45,2 车辆速度
			byte[] vec1 = BytesUtil.getWord(45 + 36 * i, messageBodyBytes);
			vec1List.add(vec1);
			// 47,2 行驶记录速度
			byte[] vec2 = BytesUtil.getWord(47 + 36 * i, messageBodyBytes);
			vec2List.add(vec2);
			// 49,4 车辆当前总里程数
			byte[] vec3 = BytesUtil.cutBytes(49 + 36 * i, 4, messageBodyBytes);
			vec3List.add(vec3);
			// 53,2 方向
			byte[] direction = BytesUtil.getWord(53 + 36 * i, messageBodyBytes);
			directionList.add(direction);
			// 55,2海拔高度，单位为米
			byte[] altitude = BytesUtil.getWord(55 + 36 * i, messageBodyBytes);
			altitudeList.add(altitude);
			// 57,4车辆状态
			byte[] state = BytesUtil.cutBytes(57 + 36 * i, 4, messageBodyBytes);
			stateList.add(state);
			// 61,4报警状态
			byte[] alarm = BytesUtil.cutBytes(61 + 36 * i, 4, messageBodyBytes);
			alarmList.add(alarm);
		}

		try {
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("",e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setGnss_CNT(gnss_CNT);
		body.setExcrypt(excryptList);
		body.setDate(dateList);
		body.setTime(timeList);
		body.setLon(lonList);
		body.setLat(latList);
		body.setVec1(vec1List);
		body.setVec2(vec2List);
		body.setVec3(vec3List);
		body.setDirection(directionList);
		body.setAltitude(altitudeList);
		body.setState(stateList);
		body.setAlarm(alarmList);
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x1203 body1203 = (T809_0x1203) message.getMessageBody();
		// Each String[] is one record with at least 14 entries: 0 vehicle number, 1 color, 2 flag,
		// 3 date as ddMMyyyy, 4 time as HHmmss, and 5 to 13 the numeric fields in body order. The
		// first record supplies the vehicle number and color for the whole message, so the list
		// must not be empty.
		List<String[]> gps = body1203.getGPSInfo();
		String[] indexData = gps.get(0);
		body1203.setVEHICLE_NO(indexData[0]);
		body1203.setVEHICLE_COLOR(BytesUtil.parseIntToByte(Integer
				.parseInt(indexData[1])));
		byte[] head = new byte[22];
		// 0,4 数据长度
		byte[] datalength = BytesUtil.int2bytes4(55 + gps.size() * 36);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);
		// 4,4 业务数据流水号
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message
				.getMessageHeader()).getSn());
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		// 8,2 业务类型标志
		head[8] = 0x12;
		head[9] = 0x00;
		// 10,4 下级平台接入码
		byte[] MSG_GNSSCENTERID = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader())
						.getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10,
				MSG_GNSSCENTERID.length);
		// 14,3 协议版本号
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader())
				.getVersonFlag();
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		// 17,1 报文加密标识位
		// 18,4 数据加密密钥
		head[17] = (byte) 0;
		byte[] ENCRYPT_KEY = BytesUtil
				.int2bytes4(((T809_MessageHeader) message.getMessageHeader())
						.getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
		// 21,1车牌颜色
		byte[] body = new byte[29 + gps.size() * 36];
		byte[] vehicle_No = null;
		try {
			vehicle_No = body1203.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		byte vehicle_Color = body1203.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		// 22,2 子业务类型标识
		body[22] = 0x12;
		body[23] = (byte) 3;
		// 24,4 数据长度
		byte[] data_Length = BytesUtil.int2bytes4(1 + 36 * gps.size());
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		// 28,1 车辆定位信息数量
		byte gnss_Cnt = BytesUtil.parseIntToByte(gps.size());
		body[28] = gnss_Cnt;
		for (int i = 0; i < gps.size(); i++) {
			String[] params = gps.get(i);
			// 29,1 加密标识
			byte excrypt = (byte) 1;
			try {
				excrypt = BytesUtil.parseIntToByte(Integer.parseInt(params[2]));
			} catch (Exception e) {
				excrypt = (byte) 2;
			}
			body[29 + i * 36] = excrypt;
			// 30,4 日期
			String day = params[3].substring(0, 2);
			String month = params[3].substring(2, 4);
			String year = params[3].substring(4, 8);
			String hour = params[4].substring(0, 2);
			String minute = params[4].substring(2, 4);
			String second = params[4].substring(4, 6);
			byte[] date = T809_Util.date2byte(year, month, day);
			System.arraycopy(date, 0, body, 30 + i * 36, date.length);
			// 34,3 时间
			byte[] time = T809_Util.time2byte(hour, minute, second);
			System.arraycopy(time, 0, body, 34 + i * 36, time.length);
			// 37,4 经度
			byte[] lon = BytesUtil.intToByteArray(Integer.parseInt(params[5]));
			System.arraycopy(lon, 0, body, 37 + i * 36, lon.length);
			// 41,4 纬度
			byte[] lat = BytesUtil.intToByteArray(Integer.parseInt(params[6]));
			System.arraycopy(lat, 0, body, 41 + i * 36, lat.length);
			// 45,2 车辆速度
			byte[] vec1 = BytesUtil.int2bytes2(Integer.parseInt(params[7]));
			System.arraycopy(vec1, 0, body, 45 + i * 36, vec1.length);
			// 47,2 行驶记录速度
			byte[] vec2 = BytesUtil.int2bytes2(Integer.parseInt(params[8]));
			System.arraycopy(vec2, 0, body, 47 + i * 36, vec2.length);
			// 49,4 车辆当前总里程数
			byte[] vec3 = BytesUtil.intToByteArray(Integer.parseInt(params[9]));
			System.arraycopy(vec3, 0, body, 49 + i * 36, vec3.length);
			// 53,2方向
			byte[] direction = BytesUtil
					.int2bytes2(Integer.parseInt(params[10]));
			System.arraycopy(direction, 0, body, 53 + i * 36, direction.length);
			// 55,2海拔高度，单位为米
			byte[] altitude = BytesUtil
					.int2bytes2(Integer.parseInt(params[11]));
			System.arraycopy(altitude, 0, body, 55 + i * 36, altitude.length);
			// 57,4车辆状态
			byte[] state = BytesUtil.intToByteArray(Integer.parseInt(params[12]));
			System.arraycopy(state, 0, body, 57 + i * 36, state.length);
			// 61,4报警状态
			byte[] alarm = BytesUtil.intToByteArray(Integer.parseInt(params[13]));
			System.arraycopy(alarm, 0, body, 61 + i * 36, alarm.length);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// The leading zero and the three trailing zeros reserve slots for the start mark, the
			// CRC and the end mark. The CRC is filled in before escaping, and the marks are set
			// after it.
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
		// Logs the finished escaped frame as hex at debug level.
		log.debug("车辆定位信息自动补报请求消息" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
