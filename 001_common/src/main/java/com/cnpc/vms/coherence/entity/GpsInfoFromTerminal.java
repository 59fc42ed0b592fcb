/*
 * Serializable holder for one vehicle's latest position report: coordinates, mileage, oil, speed,
 * altitude, direction, GPS time and the plate, address, driver, SIM, terminal code, status and acc
 * that go with it. Fields are stored and returned as given by plain accessors, with no range
 * checks or unit conversions.
 */
package com.cnpc.vms.coherence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 车辆最后位置
 */
public class GpsInfoFromTerminal implements Serializable {
	/**
	 * Integer, so a report without a vehicle id keeps null here, while the numeric readings below
	 * fall back to 0 or 0.0 when unset.
	 */
	private Integer vehicleId;
	/**
	 * Unset doubles here and in the next fields read back as 0.0, which a reader cannot tell apart
	 * from a real zero reading.
	 */
	private double latitude;
	private double longitude;
	private double mileage;
	private double oil;
	private double speed;
	private double altitude;
	private int direction;
	/**
	 * The setter stores the caller's Date reference, so the Date passed in must not be changed
	 * afterwards if this point is to keep its time.
	 */
	private Date gpsTime;
	/** 车牌号 */
	private String plain;
	private String address;
	private String driver;
	private String sim;
	private String terminalCode;
	/**
	 * status is free text while acc is a plain int; neither is checked against any set of allowed
	 * values here.
	 */
	private String status;
	private int acc;

	public Integer getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public double getOil() {
		return oil;
	}

	public void setOil(double oil) {
		this.oil = oil;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public Date getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(Date gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getPlain() {
		return plain;
	}

	public void setPlain(String plain) {
		this.plain = plain;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}
}
