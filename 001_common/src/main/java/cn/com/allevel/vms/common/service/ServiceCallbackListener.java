/*
 * Construction is the class's only effect: the service name goes into the "local_info" cache under
 * the key "serviceName".
 */
package cn.com.allevel.vms.common.service;

import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooKeeper;

/**
 * Only stores the service name in the shared "local_info" cache; address is stored but never
 * read.
 */
public class ServiceCallbackListener {
	static Log log = LogFactory.getLog(ServiceCallbackListener.class);
	private String address;
	private String serviceName;
	private static ZooKeeper zookeeper;
	ICache localinfo=LocalCacheManager.getCache("local_info");
	
	
	
	
	
	public ServiceCallbackListener(String address, String name) throws IOException, KeeperException,
			InterruptedException {
		this.address = address;
		serviceName=name;
		// Every instance writes under the same key, so instances built later put over the same
		// entry.
		localinfo.put("serviceName", serviceName);
	}
	
	
}
