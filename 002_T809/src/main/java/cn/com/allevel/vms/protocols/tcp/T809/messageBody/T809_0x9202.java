/*
 * Position body for 0x9202 that adds a flat set of position fields to the 0x9200 vehicle fields.
 * Date and time are kept as raw byte arrays and the rest as fixed-width integers. Everything is
 * stored as given: no setter scales, validates or copies. toString lists only the fields declared
 * here and prints the arrays with Arrays.toString.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import java.util.Arrays;

/**
 * 上传车辆定位信息请求(0x9202)的子消息总数据体格式
 * 
 *
 */
public class T809_0x9202 extends T809_0x9200 {
	
	//ENCRYPT
	private byte excrypt;
	//DATE
	private byte[] date;
	//TIME
	private byte[] time;
	//LON
	private int lon;
	//LAT
	private int lat;
	//VEC1
	private short vec1;
	//VEC2
	private short vec2;
	//VEC3
	private int vec3;
	//DIRECTION
	private short direction;
	//ALTITUDE
	private short altitude;
	//STATE
	private int state;
	//ALARM
	private int alarm;
	
	public T809_0x9202() {
		this.messageID = 0x9202;
	}

	public byte getExcrypt() {
		return excrypt;
	}

	public byte[] getDate() {
		return date;
	}

	public byte[] getTime() {
		return time;
	}

	/**
	 * lon and lat are plain ints, returned exactly as set with no unit conversion here.
	 */
	public int getLon() {
		return lon;
	}

	public int getLat() {
		return lat;
	}

	/**
	 * vec1 and vec2 are shorts, so values above 32767 wrap. For example, 40000 reads back as
	 * -25536, so use & 0xFFFF for the unsigned value.
	 */
	public short getVec1() {
		return vec1;
	}

	public short getVec2() {
		return vec2;
	}

	public int getVec3() {
		return vec3;
	}

	public short getDirection() {
		return direction;
	}

	public short getAltitude() {
		return altitude;
	}

	public int getState() {
		return state;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setExcrypt(byte excrypt) {
		this.excrypt = excrypt;
	}

	/**
	 * date and time keep the caller's arrays, so their length is whatever was passed and nothing
	 * enforces a fixed size.
	 */
	public void setDate(byte[] date) {
		this.date = date;
	}

	public void setTime(byte[] time) {
		this.time = time;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public void setVec1(short vec1) {
		this.vec1 = vec1;
	}

	public void setVec2(short vec2) {
		this.vec2 = vec2;
	}

	public void setVec3(int vec3) {
		this.vec3 = vec3;
	}

	public void setDirection(short direction) {
		this.direction = direction;
	}

	public void setAltitude(short altitude) {
		this.altitude = altitude;
	}

	/**
	 * state and alarm are 32-bit ints, so setting bit 31 makes them negative. Test bits with masks
	 * rather than by sign.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	@Override
	public String toString() {
		return "T809_0x9202 [excrypt=" + excrypt + ", date=" + Arrays.toString(date) + ", time=" + Arrays.toString(time)
				+ ", lon=" + lon + ", lat=" + lat + ", vec1=" + vec1 + ", vec2=" + vec2 + ", vec3=" + vec3
				+ ", direction=" + direction + ", altitude=" + altitude + ", state=" + state + ", alarm=" + alarm + "]";
	}
	
	

}
