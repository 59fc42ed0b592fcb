/*
 * Finds the city nearest to a longitude/latitude pair from an XML table of city points. The
 * constructor runs readFile, which maps each "lon,lat" string to a city name, then receiveData,
 * which re-sorts those entries by longitude into alldata. findCityName cuts a longitude window out
 * of alldata, re-sorts the hits by latitude to cut a latitude window, and widens both until
 * something falls inside. It then picks the entry with the smallest straight-line distance in
 * degrees.
 */
package cn.com.allevel.vms.common.util;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CityAddressUtil {
	static Log log = LogFactory.getLog(CityAddressUtil.class);
	/**
	 * Ordered by the longitude comparator from receiveData, which the first subMap in findCityName
	 * depends on.
	 */
	public TreeMap alldata;
	/**
	 * Step by which the search radius grows; each window reaches twice the radius on either side,
	 * so 0.1 degrees on the first pass.
	 */
	private static double buffer = 0.05;

	public TreeMap getAlldata() {
		return alldata;
	}

	public void setAlldata(TreeMap alldata) {
		this.alldata = alldata;
	}

	public CityAddressUtil() {
		alldata = receiveData(readFile());
	}

	/**
	 * Times 1000 lookups of one fixed point and logs each result with its elapsed milliseconds.
	 */
	public static void main(String[] args) {
		CityAddressUtil wea = new CityAddressUtil();
		for (int i = 0; i < 1000; i++) {
			long time = System.currentTimeMillis();
			String s = wea.findCityName(123.8040168, 46.335571);
			long timeend = System.currentTimeMillis();
			log.debug(s + " " + (timeend - time));
		}

	}

	// 根据纬度排序
	Comparator<String> latitude = new Comparator<String>() {

		public int compare(String o1, String o2) {
			String[] object1 = o1.split(",");
			String[] object2 = o2.split(",");
			if (Float.valueOf(object1[1]) >= Float.valueOf(object2[1]))
				return 1;

			return -1;
		}

	};

	// 逐步扩大经纬度范围查找，返回距离最近的城市名
	public String findCityName(double lon, double lat) {
		// Points outside this box never reach the lookup; the caller gets this fixed message
		// string instead of a city name.
		if (!(lon <= 135.05 && lon >= 73.33 && lat <= 53.33 && lat >= 3.51)) {
			return "超出经纬度最大范围";
		}

		// 没有地址数据（文件缺失或读不了）时找不到城市，范围扩大不会结束
		if (alldata.isEmpty()) {
			return null;
		}
		Map<String, String> latfilt = null;
		Boolean searching = true;
		double radius = buffer;
		while (searching) {
			// alldata's comparator reads only the longitude field of each key, so these bounds
			// select entries whose longitude lies within lon ± 2·radius, whatever their latitude.
			Map<String, String> lonfilter = alldata.subMap(lon - 2 * radius + "," + lat, lon + 2 * radius + "," + lat);
			if (lonfilter.size() > 0) {
				TreeMap<String, String> latfilter = new TreeMap<String, String>(latitude);
				latfilter.putAll(lonfilter);
				// The latitude comparator does the same on the second field; for lon 123.80, lat
				// 46.34 on the first pass the kept box is 123.70–123.90 by 46.24–46.44.
				latfilt = latfilter.subMap(lon + "," + (lat - 2 * radius), lon + "," + (lat + 2 * radius));
				if (latfilt.size() > 0)
					searching = false;
			}
			// Grows after every pass, hit or miss, so each further pass widens the window by
			// another 0.1 degrees per side.
			radius += buffer;
		}
		CityName nearestCity = null;
		
		Iterator it = latfilt.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			String[] allData = String.valueOf(entry.getKey()).split(",");
			double entrylon = Double.valueOf(allData[0]);
			double entrylat = Double.valueOf(allData[1]);
			double x = lon - entrylon;
			double y = lat - entrylat;
			// Plain Euclidean distance in degrees, with no correction for longitude lines
			// converging toward the poles.
			double distance = Math.hypot(x, y);
			
			CityName city = new CityName();
			city.setDistance(distance);
			city.setCityName(entry.getValue().toString());
			
			if(nearestCity == null){
				nearestCity = city;
			}else if(distance < nearestCity.getDistance()){
				nearestCity = city;
			}
			
		}

		return nearestCity.getCityName();
	}

	public TreeMap receiveData(Map map) {
		// 根据经度排序
		Comparator longitude = new Comparator<String>() {

			public int compare(String o1, String o2) {
				String[] object1 = o1.split(",");
				String[] object2 = o2.split(",");
				if (Float.valueOf(object1[0]) >= Float.valueOf(object2[0]))
					return 1;

				return -1;
			}

		};
		TreeMap allData = new TreeMap(longitude);
		allData.putAll(map);
		return allData;
	}

	/**
	 * The path is resolved against the process working directory.
	 */
	public Map<String, String> readFile() {
		// 读取文件
		File file = new File("../config/reverseaddress/component/addressInfo.xml");
		// map存放经纬度信息
		Map<String, String> map = new HashMap<String, String>();
		try {
			// dom4j处理xml文件
			SAXReader reader = new SAXReader();

			Document doc = reader.read(file);

			Element root = doc.getRootElement();

			List<Element> ele = root.elements();

			for (Element l : ele) {
				// xml中唯一可区分的参数为name,value
				String city = l.elementText("name");
				String lonLat = l.elementText("value");
				// The coordinates text becomes the key, so a second element with the same value
				// text replaces the earlier city.
				map.put(lonLat, city);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a read or parse failure; the entries put before it are returned, none if
		// the file itself could not be read.
		return map;
	}

	class CityName implements Serializable {
		private double distance;
		private String cityName;

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

	}

}
