/*
 * Applies a sync message to a local cache. The message's topic selects the cache, and its type
 * decides whether the key is written with the message data or removed.
 */
package cn.com.allevel.vms.common.web;

import cn.com.allevel.vms.api.TransferData;
import cn.com.allevel.vms.api.webinteraction.IWebUpdate;
import cn.com.allevel.vms.api.webinteraction.SynData;
import cn.com.allevel.vms.common.cache.LocalCache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;

public class UpdateDataImpl implements IWebUpdate{

	public void updateData(TransferData data) {
		SynData sdata =(SynData)data;
		LocalCache cache = LocalCacheManager.getCache(sdata.getTopic());
		// A topic with no registered cache fails loudly here rather than dropping the message.
		if(cache==null){
			throw new NullPointerException(sdata.getTopic()+" is NULL!");
		}
		// UPDATE and INSERT both overwrite the key. Any other type leaves the cache unchanged.
		if("UPDATE".equals(sdata.getType())){
			cache.put(sdata.getKey(), sdata.getData());
		}else if("INSERT".equals(sdata.getType())){
			cache.put(sdata.getKey(), sdata.getData());
		}else if("DELETE".equals(sdata.getType())){
			cache.remove(sdata.getKey());
		}
		
	}

}
