/*
 * Hands out one WebCache per name from a static map, creating it on first request.
 */
package cn.com.allevel.vms.common.web;

import java.util.concurrent.ConcurrentHashMap;

public class WebCacheFactory {
	
	private static  ConcurrentHashMap<String, WebCache> managedMap = new ConcurrentHashMap<String, WebCache>();

	/**
	 * Because the method is synchronized, the contains-then-put step is atomic, so concurrent
	 * first requests for a name get the same instance.
	 */
	synchronized public static  WebCache getCache(String name) {
		WebCache cache;
		if(managedMap.containsKey(name)){
			cache = managedMap.get(name);
		}else{
			 cache= new WebCache(name);
			 managedMap.put(name, cache);
		}
		return cache;
	}

	public static ConcurrentHashMap<String, WebCache> getManagedMap() {
		return managedMap;
	}


	public static void setManagedMap(
			ConcurrentHashMap<String, WebCache> managedMap) {
		WebCacheFactory.managedMap = managedMap;
	}
}
