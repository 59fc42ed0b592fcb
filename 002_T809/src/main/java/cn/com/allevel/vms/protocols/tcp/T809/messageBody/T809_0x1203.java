/*
 * Holds a batch of readings as parallel lists, one list per field (lon, lat, vec1 and so on), plus
 * a list of string arrays and a separate count. The setters store each list reference as given.
 * Nothing here checks that the lists have equal length or that gnss_CNT matches their size.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import java.util.List;

public class T809_0x1203 extends T809_0x1200 {
	/**
	 * Each element is a String array; this class fixes neither the array's length nor its layout.
	 */
	private List<String[]> GPSInfo; // GPS 列表信息

	/**
	 * Set only through setGnss_CNT and never derived from the list sizes.
	 */
	private int gnss_CNT; // gnss数量

	/**
	 * These raw List fields hold Object elements, so a reader must cast each element to the type
	 * that the filling code put in.
	 */
	private List excrypt;
	private List date;	
	private List time;
	private List lon;
	private List lat;
	private List vec1;
	private List vec2;
	private List vec3;
	private List direction;
	private List altitude;
	private List state;
	private List alarm;

	public T809_0x1203() {
		super();
		this.messageID = 0x1203;
	}

	public List getLon() {
		return lon;
	}

	public void setLon(List lon) {
		this.lon = lon;
	}

	public List getLat() {
		return lat;
	}

	public void setLat(List lat) {
		this.lat = lat;
	}

	public List getVec1() {
		return vec1;
	}

	public void setVec1(List vec1) {
		this.vec1 = vec1;
	}

	public List getVec2() {
		return vec2;
	}

	public void setVec2(List vec2) {
		this.vec2 = vec2;
	}

	public List getVec3() {
		return vec3;
	}

	public void setVec3(List vec3) {
		this.vec3 = vec3;
	}

	public List getDirection() {
		return direction;
	}

	public void setDirection(List direction) {
		this.direction = direction;
	}

	public List getAltitude() {
		return altitude;
	}

	public void setAltitude(List altitude) {
		this.altitude = altitude;
	}

	public List getState() {
		return state;
	}

	public void setState(List state) {
		this.state = state;
	}

	public List getAlarm() {
		return alarm;
	}

	public void setAlarm(List alarm) {
		this.alarm = alarm;
	}

	public void setDate(List date) {
		this.date = date;
	}

	public void setTime(List time) {
		this.time = time;
	}

	public List<String[]> getGPSInfo() {
		return GPSInfo;
	}

	public int getGnss_CNT() {
		return gnss_CNT;
	}

	
	
	public void setGnss_CNT(int gnss_CNT) {
		this.gnss_CNT = gnss_CNT;
	}

	public void setGPSInfo(List<String[]> gPSInfo) {
		GPSInfo = gPSInfo;
	}

	public List getExcrypt() {
		return excrypt;
	}

	public void setExcrypt(List excrypt) {
		this.excrypt = excrypt;
	}

	public List getDate() {
		return date;
	}

	public List getTime() {
		return time;
	}

}
