/*
 * Packs the fields of a T809_0x1202 object into a fixed 36-byte array at set offsets, adding no
 * header, escaping or CRC.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1202;

public class T809_GPS {

	public static byte[] dopack(T809_0x1202 body1202) {
		// Layout: 0 encryption flag, 1-4 date, 5-7 time, 8-11 longitude, 12-15 latitude, 16-17
		// vec1, 18-19 vec2, 20-23 vec3, 24-25 direction, 26-27 altitude, 28-31 state, 32-35 alarm.
		byte[] body = new byte[36];
		byte excrypt = body1202.getExcrypt();
		body[0] = excrypt;

		byte[] date = body1202.getDate();
		// The date must be 4 bytes and the time 3, the sizes T809_Util.date2byte and time2byte
		// produce; a longer date overwrites the time bytes, and any array running past the end of
		// body throws.
		System.arraycopy(date, 0, body, 1, date.length);

		byte[] time = body1202.getTime();
		System.arraycopy(time, 0, body, 5, time.length);

		byte[] lon = BytesUtil.intToByteArray(body1202.getLon());
		System.arraycopy(lon, 0, body, 8, lon.length);

		byte[] lat = BytesUtil.intToByteArray(body1202.getLat());
		System.arraycopy(lat, 0, body, 12, lat.length);

		// Two-byte fields use int2bytes2 and four-byte ones intToByteArray, so byte order comes
		// from those helpers.
		byte[] vec1 = BytesUtil.int2bytes2(body1202.getVec1());
		System.arraycopy(vec1, 0, body, 16, vec1.length);

		byte[] vec2 = BytesUtil.int2bytes2(body1202.getVec2());
		System.arraycopy(vec2, 0, body, 18, vec2.length);

		byte[] vec3 = BytesUtil.intToByteArray(body1202.getVec3());
		System.arraycopy(vec3, 0, body, 20, vec3.length);

		byte[] direction = BytesUtil.int2bytes2(body1202.getDirection());
		System.arraycopy(direction, 0, body, 24, direction.length);

		byte[] altitude = BytesUtil.int2bytes2(body1202.getAltitude());
		System.arraycopy(altitude, 0, body, 26, altitude.length);

		byte[] state = BytesUtil.intToByteArray(body1202.getState());
		System.arraycopy(state, 0, body, 28, state.length);

		byte[] alarm = BytesUtil.intToByteArray(body1202.getAlarm());
		System.arraycopy(alarm, 0, body, 32, alarm.length);
		return body;
	}
}
