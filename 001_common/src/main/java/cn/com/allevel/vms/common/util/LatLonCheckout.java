/*
 * Mutable checkpoint for one fix in mileage and drift checks: raw and encrypted coordinates,
 * cumulative mileage, a time in milliseconds and a shift-point code. It carries values only and
 * has no logic of its own.
 */
package cn.com.allevel.vms.common.util;

/**
 * 里程与漂移校验点
 */
public class LatLonCheckout {
	private double lat;
	private double lon;
	/**
	 * Counterparts of lat and lon, set separately; nothing here derives them.
	 */
	private double encryptLat;
	private double encryptLon;
	/** 累计里程(km) */
	private double mileage;
	/** 定位时间(ms) */
	private long time;
	/** 0 正常，1 漂移或虚拟补传，2 真实补传，3 其他补传 */
	private int shift_point;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getEncryptLat() {
		return encryptLat;
	}

	public void setEncryptLat(double encryptLat) {
		this.encryptLat = encryptLat;
	}

	public double getEncryptLon() {
		return encryptLon;
	}

	public void setEncryptLon(double encryptLon) {
		this.encryptLon = encryptLon;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getShift_point() {
		return shift_point;
	}

	public void setShift_point(int shift_point) {
		this.shift_point = shift_point;
	}
}
