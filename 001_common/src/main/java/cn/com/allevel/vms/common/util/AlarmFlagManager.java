/*
 * Looks up a vehicle's alarm flag string, first in a local cache and otherwise in a shared web
 * cache keyed by the numeric vehicle id. Whatever the web cache gives back, with null turned into
 * "", is stored locally, so later calls for that vehicle skip the remote lookup.
 */
package cn.com.allevel.vms.common.util;

import cn.com.allevel.vms.common.cache.LocalCache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.web.WebCache;
import cn.com.allevel.vms.common.web.WebCacheFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlarmFlagManager {
	private static Log logger = LogFactory.getLog(AlarmFlagManager.class);
	private static LocalCache alarmFlaglocalCache = LocalCacheManager.getCache("vms_et_cahce_alarmFlag");
	private static WebCache cache = WebCacheFactory.getCache("vms_et_cahce_alarmFlag");

	public static String getAlarmFlag(String vehicleId) {
		String alarmFlag = "";

		if (vehicleId != null && alarmFlaglocalCache.containsKey(vehicleId)) {
			alarmFlag = (String) alarmFlaglocalCache.get(vehicleId);
		} else {
			// The web cache is keyed by int, so a vehicleId that is not a decimal integer throws
			// NumberFormatException here.
			alarmFlag = (String) cache.get(Integer.parseInt(vehicleId));

			if (alarmFlag == null) {
				// Storing "" for a missing flag means the next call hits the local cache instead
				// of asking the web cache again.
				alarmFlag = "";
			}

			logger.info("alarmFlag:" + vehicleId + ".." + alarmFlag);

			alarmFlaglocalCache.put(vehicleId, alarmFlag);
		}

		return alarmFlag;
	}
}
