/*
 * Hands out one LocalCache per name from a single static map, creating it on first request.
 */
package cn.com.allevel.vms.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存的管理器，用于管理多个本地缓存对象
 *
 */
public class LocalCacheManager implements ICacheManager {
	
	private static ConcurrentHashMap<String,LocalCache> managedMap = new ConcurrentHashMap<String,LocalCache>();

	
	
	/**
	 * Synchronized so that two first calls for one name cannot create two caches; a null name
	 * throws from ConcurrentHashMap.
	 */
	public static synchronized LocalCache getCache(String name){
		if(managedMap.containsKey(name)){
			return managedMap.get(name);
		}else {
			LocalCache cache = new LocalCache();
			managedMap.put(name, cache);
			return cache;
		}
	}
}
