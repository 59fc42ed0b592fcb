/*
 * Haversine distance in km between two points given as lon/lat degrees, on a sphere of radius
 * 6378.137 km.
 */
package cn.com.allevel.vms.common.util;

/**
 * 两点经纬度间距离
 */
public class MileageDistanceByLnglat {

	/** 地球半径(km) */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * 大圆(haversine)距离，单位 km
	 */
	public static double distanceByLnglat(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		// E.g. (0,0) to (1,0) gives about 111.32 km, and identical points give 0.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}
}
