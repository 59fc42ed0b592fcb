/*
 * Serializable value holder for one vehicle's online or offline event, carrying the vehicle, time,
 * position, plate, address, driver, terminal id and SIM. Every field is read and written only
 * through plain getters and setters, with no checks or conversions, so any value a caller passes
 * is stored as given.
 */
package com.cnpc.vms.coherence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 车辆上下线信息，flag 1 上线 0 下线
 */
public class DOnOffLineInfo implements Serializable {
	private int flag;
	/**
	 * Integer rather than int, so an unset vehicle id stays null, while an unset flag defaults to
	 * 0, which by the class comment reads as offline.
	 */
	private Integer vehicleId;
	/**
	 * The setter keeps the caller's Date reference itself, so changing that Date later changes
	 * this record's time.
	 */
	private Date time;
	private float latitude;
	private double longitude;
	private String plate;
	private String address;
	private double altitude;
	private String driver;
	private String terminalId;
	private String sim;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public Integer getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}
}
