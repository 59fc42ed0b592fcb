/*
 * Builds a grid ID by flooring each coordinate to a whole degree. Negatives round down, so -0.5
 * gives -1, where a bare int cast would give 0.
 */
package cn.com.allevel.vms.api.util;

/**
 * 几何工具
 */
public class GeometryUtil {

	/**
	 * 地址网格编号：整度经度_整度纬度，如 116.4,39.9 为 "116_39"
	 */
	public static String getAddressGridID(double lon, double lat) {
		return (int) Math.floor(lon) + "_" + (int) Math.floor(lat);
	}
}
