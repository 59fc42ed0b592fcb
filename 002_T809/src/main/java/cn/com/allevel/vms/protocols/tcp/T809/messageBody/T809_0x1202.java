/*
 * Holds one set of readings as flat fields on top of T809_0x1200: a byte flag, date and time byte
 * arrays, lon and lat ints, three vec values, direction, altitude, state and alarm. The setters
 * store values as given, with no range checks or unit conversion, and toString renders every field
 * on one line.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import java.util.Arrays;

public class T809_0x1202 extends T809_0x1200 {
	private byte excrypt;
	/**
	 * date and time are kept as raw byte arrays; setDate and setTime keep the caller's array
	 * reference, so changes to that array show up here.
	 */
	private byte date[];
	private byte time[];
	private int lon;
	private int lat;
	private short vec1;
	private short vec2;
	private int vec3;
	private short direction;
	private short altitude;
	private int state;
	private int alarm;

	public T809_0x1202() {
		super();
		this.messageID = 0x1202;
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

	public int getLon() {
		return lon;
	}

	public int getLat() {
		return lat;
	}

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

	public void setState(int state) {
		this.state = state;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the bytes of date and time rather than an array identity, and
		// prints null for either one that was never set.
		return "T809_0x1202 [excrypt=" + excrypt + ", date=" + Arrays.toString(date) + ", time=" + Arrays.toString(time)
				+ ", lon=" + lon + ", lat=" + lat + ", vec1=" + vec1 + ", vec2=" + vec2 + ", vec3=" + vec3
				+ ", direction=" + direction + ", altitude=" + altitude + ", state=" + state + ", alarm=" + alarm + "]";
	}

}
