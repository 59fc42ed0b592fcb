/*
 * Mutable, serializable position record for one vehicle fix, carrying raw and offset coordinates,
 * speeds, mileage, alarm bits and report flags. Its first 23 fields form the stored record:
 * toHBaseString joins them with '|' in declaration order, and AlarmInfo and WarningInfo split that
 * output and replace index 10. The remaining fields travel only with the object, such as address,
 * daily mileage and status, although RealGPSTo809Util reads status together with the stored
 * fields. Setters store values without checks.
 */
package cn.com.allevel.vms.api.distributeddata;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车辆定位数据
 */
public class GPSInfo implements Serializable {
	/** HBase 记录字段（顺序同 toHBaseString） */
	private String vehicleID;
	/**
	 * Fix time. toHBaseString formats it as yyyyMMddHHmmss in the JVM default time zone, so it
	 * must be non-null before that call.
	 */
	private Date gTime;
	/** 偏移后经度 */
	private double elon;
	/**
	 * Offset latitude, paired with elon.
	 */
	private double elat;
	private double alt;
	/**
	 * Float speed; RealGPSTo809Util rounds it to a whole number, so 42.5 becomes 43.
	 */
	private float speed;
	private double mileage;
	private int elevation;
	private int direction;
	private int uploadType;
	/** 报警标志位 */
	private long alarmTag;
	private String velstaType;
	/** 原始经度 */
	private double lon;
	/**
	 * Raw latitude, paired with lon. The 809 string uses these raw values, not elon/elat.
	 */
	private double lat;
	private String localInfo;
	private double distance;
	private double fuel;
	/**
	 * Second speed value, at index 17 of the stored string; it is also rounded into the 809 string
	 * right after speed.
	 */
	private float driveSpeed;
	private int overspeedValue;
	/** 0 正常，1/2/3 补传类别 */
	private int areawarnValue;
	private int drivetimewarnValue;
	private String gCode;
	/**
	 * Last stored field, at index 22. An empty value still counts as a slot because the subclasses
	 * split with limit -1.
	 */
	private String terminalType;
	/** 以下字段不入 HBase 记录 */
	private String terminalID;
	private String address;
	private int holdTime;
	private String vehicleNumber;
	private double dayMileage;
	private double dayOilConsum;
	private double allOilConsum;
	/**
	 * Not part of the stored string, but RealGPSTo809Util writes it as the status field.
	 */
	private int status;
	private String locationID;

	/**
	 * HBase 存储串：上面 23 个字段依次以 '|' 分隔，时间为 yyyyMMddHHmmss，与 HBaseCRUD 的解析顺序一致
	 */
	public String toHBaseString() {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe to
		// share. Doubles print via Double.toString, so elon 116.4 gives 116.4 and an unset 0 gives
		// 0.0. Null string fields print as null.
		return vehicleID + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(gTime) + "|" + elon + "|" +
				elat + "|" + alt + "|" + speed + "|" + mileage + "|" + elevation + "|" + direction + "|" +
				uploadType + "|" + alarmTag + "|" + velstaType + "|" + lon + "|" + lat + "|" + localInfo + "|" +
				distance + "|" + fuel + "|" + driveSpeed + "|" + overspeedValue + "|" + areawarnValue + "|" +
				drivetimewarnValue + "|" + gCode + "|" + terminalType;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this record.
	 */
	public Date getgTime() {
		return gTime;
	}

	public void setgTime(Date gTime) {
		this.gTime = gTime;
	}

	public double getElon() {
		return elon;
	}

	public void setElon(double elon) {
		this.elon = elon;
	}

	public double getElat() {
		return elat;
	}

	public void setElat(double elat) {
		this.elat = elat;
	}

	public double getAlt() {
		return alt;
	}

	public void setAlt(double alt) {
		this.alt = alt;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	/**
	 * All 64 flag bits; RealGPSTo809Util keeps only the low 32 through an int cast.
	 */
	public long getAlarmTag() {
		return alarmTag;
	}

	public void setAlarmTag(long alarmTag) {
		this.alarmTag = alarmTag;
	}

	public String getVelstaType() {
		return velstaType;
	}

	public void setVelstaType(String velstaType) {
		this.velstaType = velstaType;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getLocalInfo() {
		return localInfo;
	}

	public void setLocalInfo(String localInfo) {
		this.localInfo = localInfo;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getFuel() {
		return fuel;
	}

	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	public float getDriveSpeed() {
		return driveSpeed;
	}

	public void setDriveSpeed(float driveSpeed) {
		this.driveSpeed = driveSpeed;
	}

	public int getOverspeedValue() {
		return overspeedValue;
	}

	public void setOverspeedValue(int overspeedValue) {
		this.overspeedValue = overspeedValue;
	}

	public int getAreawarnValue() {
		return areawarnValue;
	}

	public void setAreawarnValue(int areawarnValue) {
		this.areawarnValue = areawarnValue;
	}

	public int getDrivetimewarnValue() {
		return drivetimewarnValue;
	}

	public void setDrivetimewarnValue(int drivetimewarnValue) {
		this.drivetimewarnValue = drivetimewarnValue;
	}

	public String getgCode() {
		return gCode;
	}

	public void setgCode(String gCode) {
		this.gCode = gCode;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getHoldTime() {
		return holdTime;
	}

	public void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public double getDayMileage() {
		return dayMileage;
	}

	public void setDayMileage(double dayMileage) {
		this.dayMileage = dayMileage;
	}

	public double getDayOilConsum() {
		return dayOilConsum;
	}

	public void setDayOilConsum(double dayOilConsum) {
		this.dayOilConsum = dayOilConsum;
	}

	public double getAllOilConsum() {
		return allOilConsum;
	}

	public void setAllOilConsum(double allOilConsum) {
		this.allOilConsum = allOilConsum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}
}
