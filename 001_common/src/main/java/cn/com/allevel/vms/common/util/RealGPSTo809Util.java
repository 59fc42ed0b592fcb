/*
 * Formats one GPSInfo as a semicolon-separated 809 position string from raw lon/lat, speeds,
 * mileage, direction, altitude, status and alarm bits.
 */
package cn.com.allevel.vms.common.util;

import cn.com.allevel.vms.api.distributeddata.GPSInfo;

import java.text.SimpleDateFormat;

/**
 * 实时定位转 809 转发串
 */
public class RealGPSTo809Util {

	/**
	 * 0x1203 行的第 2 到 13 个字段以 ';' 连接：加密标识(0);ddMMyyyy;HHmmss;经度×10^6;纬度×10^6;速度;
	 * 行驶记录速度;里程;方向;海拔;状态;报警（取低 32 位）
	 */
	public static String realGPSTo809(GPSInfo gps) {
		// Coordinates are rounded to millionths, so lon 116.397428 gives 116397428. The int cast
		// keeps only the low 32 bits of alarmTag, and gTime must be non-null.
		return "0;" + new SimpleDateFormat("ddMMyyyy;HHmmss").format(gps.getgTime()) + ";"
				+ Math.round(gps.getLon() * 1e6) + ";" + Math.round(gps.getLat() * 1e6) + ";"
				+ Math.round(gps.getSpeed()) + ";" + Math.round(gps.getDriveSpeed()) + ";"
				+ Math.round(gps.getMileage()) + ";" + gps.getDirection() + ";" + Math.round(gps.getAlt()) + ";"
				+ gps.getStatus() + ";" + (int) gps.getAlarmTag();
	}
}
