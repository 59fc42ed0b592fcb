/*
 * Mutable longitude/latitude pair in degrees; LngLatUtil.transform writes its result into a
 * caller-supplied instance of it and returns that same instance.
 */
package cn.com.allevel.vms.api.bean;

/**
 * 经纬度
 */
public class LonLat {
	private double longitude;
	private double latitude;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
