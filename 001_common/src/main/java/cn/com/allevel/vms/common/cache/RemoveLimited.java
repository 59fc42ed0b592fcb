/*
 * Callback that receives the removed key, its value and a cause string.
 */
package cn.com.allevel.vms.common.cache;

/**
 * 缓存限制接口，当缓存使用容量超过设定阈值的时候来调用这个方法
 */
public interface RemoveLimited {
	public void onRemove(Object key,Object value,String cause);
}
