/*
 * Concurrent map used as a cache, in which put with a null value removes the key instead of
 * throwing as ConcurrentHashMap does.
 */
package cn.com.allevel.vms.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存，线程安全；放入 null 值等同于移除该键
 */
public class LocalCache extends ConcurrentHashMap<Object, Object> implements ICache {

	private static final long serialVersionUID = 1L;

	@Override
	public Object put(Object key, Object value) {
		// On a null value this returns the value that was removed, otherwise the value that was
		// replaced. A null key still throws.
		return value == null ? super.remove(key) : super.put(key, value);
	}
}
