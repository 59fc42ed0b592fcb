/*
 * Abstract timeout tracker: each key is put with a period in seconds into a Guava LoadingCache
 * kept per period string, up to 10000 entries each and expiring a fixed time after the last write.
 * objectDelete marks a key handled by overwriting its value with a shared sentinel object. When an
 * entry expires, the removal listener passes it to toInfoPlant, which calls the subclass's
 * infoPlant only if the value is a real object, not the sentinel. Guava runs expiry while the
 * caches are used, so cacheCleanUp is meant to be called periodically to force it on idle caches.
 */
package cn.com.allevel.vms.common.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * guava定长有时的缓存
 * 
 */
public abstract class guavaUtil {
	private Log log = LogFactory.getLog(guavaUtil.class);
	
	/**
	 * Keyed by the period string as given, so "30" and "030" produce two separate caches.
	 */
	private Map<String, LoadingCache<String, Object>> guavaCacheMap = new HashMap<String, LoadingCache<String, Object>>();
	
	/**
	 * Remembers which period cache holds each pending key, so objectDelete can find it without
	 * knowing the period.
	 */
	private Map<String,String> keyToCacheMap = new HashMap<String,String>();//key对应缓存map
	
	/**
	 * Per-cache limit; entries pushed out by size are removed with cause SIZE and so never reach
	 * infoPlant.
	 */
	private int maximumSize = 10000;
	
	private Object deleteObject = new Object();
	
	/**
     * 按容量和有效期创建一个guavaCache
     * @param maximumSize
     * @param expireAfterSecond
     * @return
     */
    private LoadingCache<String, Object> getGuavaCache(int maximumSize, long expireAfterSecond) {
        LoadingCache<String, Object> cache = CacheBuilder.newBuilder()
                //设置最大容量
                .maximumSize(maximumSize)
                //设置过期时间，写入后按照一定时间过期失效
                .expireAfterWrite(expireAfterSecond, TimeUnit.SECONDS)
                //设置listener
                .removalListener(new RemovalListener<String, Object>() {
                    @Override
                    public void onRemoval(RemovalNotification<String, Object> notification) {
                        // Only expiry counts; replacing a value, as objectDelete does, removes it
                        // with cause REPLACED and triggers no notification.
                        if("EXPIRED".equals(notification.getCause().toString())) {
                            //过期未处理则通知平台
                        	toInfoPlant(notification);
                        }
                    }
                })
                .build(new CacheLoader<String, Object>() {
                    @Override
                    public Object load(String key) throws Exception {
                        return null;
                    }
                });
        return cache;
    }
    
    /**
     * 按有效期把key和对象放入对应的guavaCache，过期未处理则通知平台
     * @param key
     * @param object
     * @param deleteTime_Sec 有效期（秒）
     */
    public void objectUpdate(String key, Object object, String deleteTime_Sec) {
    	LoadingCache<String, Object> guavaCacheByTime ;
    	if(guavaCacheMap.containsKey(deleteTime_Sec)){
    		guavaCacheByTime = guavaCacheMap.get(deleteTime_Sec);
    		guavaCacheByTime.put(key, object);
    	}else{
    		log.debug("如果没有则创建一个并放入到guavaCacheMap中levelUpTime："+deleteTime_Sec);
        	// A period that is not a decimal number throws NumberFormatException here, before any
        	// cache is created.
        	guavaCacheByTime = getGuavaCache(maximumSize, Long.parseLong(deleteTime_Sec));
        	guavaCacheMap.put(deleteTime_Sec, guavaCacheByTime);
    	}
    	//放进guava中，到期失效
    	guavaCacheByTime.put(key, object);
    	// If the same key is later updated under another period, this points it at the newer
    	// cache; the entry in the older cache stays until it expires.
    	keyToCacheMap.put(key, deleteTime_Sec);
    	log.debug("guavaCache中放入了，key："+key+" value:"+ object+ " " + deleteTime_Sec +"秒，后未处理则通知平台");
    }
    
    /**
     * 标记key已处理，过期时不再通知平台
     * @param key
     */
    public void objectDelete(String key){
    	// Unknown or already deleted keys only log an error, so a second delete of the same key
    	// changes nothing.
    	if(keyToCacheMap.containsKey(key)){
    		String guavaKey = keyToCacheMap.get(key);
	    	//放一个空对象，过期时据此判断已经处理
    		LoadingCache<String, Object> guavaCacheByTime = guavaCacheMap.get(guavaKey);
    		// Writing the sentinel restarts the expiry clock; when it finally expires, toInfoPlant
    		// sees the sentinel and only logs.
    		guavaCacheByTime.put(key, deleteObject);
    		keyToCacheMap.remove(key);
	    	log.debug(key+" deleted从guavaCache");
    	}else{
    		log.error("guava中没有存储此key");
    	}
    }
    
    /**
     * 把超时的通知前台
     * @param notification
     * @return
     */
    private boolean toInfoPlant(RemovalNotification<String, Object> notification) {
    	Object object = notification.getValue();
    	// Identity comparison: only the exact shared sentinel counts as handled, and a null value
    	// is treated the same way.
    	if(object != null && deleteObject != object){
    		infoPlant(notification.getKey(),notification.getValue());
    		log.error("返回给前台，终端超时响应了");
    	}else{
    		log.error("终端已经响应了");
    	}
		// The result is always false and the listener ignores it.
		return false;
	}
    /**
     * 未按时返回，告诉前台
     * @param key
     * @param object
     */
    public abstract void infoPlant(String key,Object object);
    
	/**
	 * 多guava缓存情况下，定时调用此方法来清理过期数据
	 * @return
	 */
	public boolean cacheCleanUp(){
		log.debug("guava缓存cleanUp：guavaCacheMap.size"+guavaCacheMap.size());
		// Walks every period cache, so expired entries in all of them are removed and reported in
		// one call.
		Iterator<String> keyIte = guavaCacheMap.keySet().iterator();
		while(keyIte.hasNext()){
			LoadingCache<String, Object> guavaCache = guavaCacheMap.get(keyIte.next());
			if(guavaCache != null){
				log.debug("guavaCache的size："+guavaCache.size());
				guavaCache.cleanUp();
			}
		}
		// Always true, whatever was cleaned.
		return true;
	}
	
}
