/*
 * Sends get and put for one named cache through the service consumer registered as
 * "webinteraction". Each call is wrapped in a SynData whose topic is the cache name. The consumer
 * is static and shared by every instance, so setWebinteraction replaces it for all of them.
 */
package cn.com.allevel.vms.common.web;

import cn.com.allevel.vms.api.TransferData;
import cn.com.allevel.vms.api.webinteraction.IWebinteraction;
import cn.com.allevel.vms.api.webinteraction.SynData;
import cn.com.allevel.vms.common.service.IServiceManager;
import cn.com.allevel.vms.common.service.dubbo.DubboServiceManager;

public class WebCache{
	
	private  String cacheName;
	private static IServiceManager dubbo = DubboServiceManager.getInstence();
	private static IWebinteraction webinteraction  = (IWebinteraction)dubbo.getConsumer("webinteraction");
	public WebCache(String cacheName) {
		super();
		this.cacheName = cacheName;
	}
	public Object get(Object key) {
		SynData data = new SynData();
		data.setKey(key);
		data.setTopic(cacheName);
		// If the static lookup returned null, it is retried here, so a later call can still find
		// the consumer.
		if(webinteraction==null){
			webinteraction  = (IWebinteraction)dubbo.getConsumer("webinteraction");
		}
		TransferData getData = webinteraction.pullFromWebToServer(data);
		// A null reply makes get return null, the same as a stored null value.
		if(getData!=null){
			return ((SynData)getData).getData();
		}
		return null;
	}
	public void put(Object key, Object value) {
		SynData data = new SynData();
		// Calling toString() here means a null key throws before anything is sent.
		data.setId(key.toString());
		data.setKey(key);
		data.setTopic(cacheName);
		data.setData(value);
		if(webinteraction==null){
			webinteraction  = (IWebinteraction)dubbo.getConsumer("webinteraction");
		}
		webinteraction.pushFromServerToWeb(data);
	}
	
	public static void setWebinteraction(IWebinteraction webinteraction) {
		WebCache.webinteraction = webinteraction;
	}
	
}
