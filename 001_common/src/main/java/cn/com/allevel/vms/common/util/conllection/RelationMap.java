package cn.com.allevel.vms.common.util.conllection;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Maps every key of a group to one shared entry, so a lookup by any key returns the whole values
 * array.
 */
public class RelationMap<K,V> implements ICollection{

	ConcurrentHashMap<Object, RelationEntry<K,V>> map = new ConcurrentHashMap<Object, RelationEntry<K,V>>();
	ReentrantLock lock = new ReentrantLock();
	private class RelationEntry<K,V>{
		private K mainKey;
		private K[] keys;
		private V[] values;
		public K getMainKey() {
			return mainKey;
		}
		public void setMainKey(K mainKey) {
			this.mainKey = mainKey;
		}
		public K[] getKeys() {
			return keys;
		}
		public void setKeys(K[] keys) {
			this.keys = keys;
		}
		public V[] getValues() {
			return values;
		}
		public void setValues(V[] values) {
			this.values = values;
		}
		
	}
	/**
	 * 放入相关联的属性值
	 * @param keys 相关联的主键
	 * @param values 相关联的值
	 */
	public void put(K[] keys,V[] values)
	{
		RelationEntry<K,V> entry = new RelationEntry<K,V>();
		entry.setKeys(keys);
		entry.setValues(values);
		try{
			lock.lock();
			for (K key:keys)
			{
				// A key already in another group is taken over here; that group's other keys still
				// point to the old entry.
				map.put(key, entry);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	/**
	 * 删除相关联的属性值
	 * @param key 主键
	 */
	public void remove(K key)
	{
		RelationEntry<K,V> entry = map.get(key);
		if (entry!=null)
		{
			// Removing by any one key drops every key of its group that still maps to it.
			Object[] keys = entry.getKeys();
			try{
				lock.lock();
				for (Object key1:keys)
				{
					map.remove(key1, entry);
				}
			}
			finally
			{
				lock.unlock();
			}
		}
	}
	/**
	 * 更新相关联属性值
	 * @param newKey 新关联主键
	 * @param relationKey 旧关联主键
	 * @param newValue 新值
	 * @param index 被替换的位置
	 */
	public void updateRelation(K newKey,K relationKey,V newValue,int index)
	{
		try{
			lock.lock();
			RelationEntry<K,V> entry = map.get(relationKey);
			if(entry!=null)
			{
				// Index must be within the group's arrays or this throws; the arrays are changed
				// in place, so callers holding them from get see the change.
				map.remove(entry.getKeys()[index]);
				entry.getKeys()[index]= newKey;
				entry.getValues()[index]=newValue;
				map.put(newKey, entry);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	/**
	 * 获取相关联属性值
	 * @param key 主键
	 */
	public V[] get(K key)
	{
		RelationEntry<K,V> entry = map.get(key);
		if(entry!=null)
		{
			return entry.getValues();
		}
		return null;
	}
	/**
	 * 是否存在相关联 
	 * @param key 主键
	 */
	public boolean contains(K key)
	{
		return map.containsKey(key);
	}
}
