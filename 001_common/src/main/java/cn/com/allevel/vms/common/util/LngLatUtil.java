/*
 * Shifts a latitude/longitude by a published correction formula. Points outside a fixed box pass
 * through unchanged. Inside it, the offsets come from polynomials in the distance from 105, 35
 * plus sine terms, and are then divided by the ellipsoid's radii of curvature at that latitude to
 * give degrees.
 */
package cn.com.allevel.vms.common.util;

import cn.com.allevel.vms.api.bean.LonLat;

/**
 * WGS-84 坐标转国测局 GCJ-02 坐标（公开公式），国外坐标不变
 */
public class LngLatUtil {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * 注意参数顺序：纬度在前。结果写入 out 并返回
	 */
	public static LonLat transform(double lat, double lon, LonLat out) {
		// Bounding box test: e.g. lon 150 falls outside and is returned as given.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			out.setLatitude(lat);
			out.setLongitude(lon);
			return out;
		}
		// Offsets are measured from the reference point 105 east, 35 north.
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x, y, 160.0, 320.0);
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x, x, 150.0, 300.0);
		double radLat = lat / 180.0 * Math.PI;
		// 1 - EE·sin²(lat) sets the radii: the meridian radius uses magic to the power 1.5 and the
		// parallel radius adds cos(lat).
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		out.setLatitude(lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI));
		out.setLongitude(lon + dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI));
		return out;
	}

	/**
	 * 公式中的正弦项，v 为纬度偏移用 y、经度偏移用 x
	 */
	private static double wave(double x, double v, double c1, double c2) {
		double pi = Math.PI;
		return (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
				+ (20.0 * Math.sin(v * pi) + 40.0 * Math.sin(v / 3.0 * pi)) * 2.0 / 3.0
				+ (c1 * Math.sin(v / 12.0 * pi) + c2 * Math.sin(v * pi / 30.0)) * 2.0 / 3.0;
	}
}
