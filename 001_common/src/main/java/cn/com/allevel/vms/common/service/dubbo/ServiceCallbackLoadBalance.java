/*
 * Dubbo load balancer that routes each call to the instance recorded for its data id in the
 * vms_et_cahce_register web cache. The first call argument is read as TransferData, and the local
 * cache supplies the service name. The key name_id looks up an ip:port string, and with no entry,
 * or no invoker matching it, a random invoker is chosen.
 */
package cn.com.allevel.vms.common.service.dubbo;

import cn.com.allevel.vms.api.TransferData;
import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.web.WebCacheFactory;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.cluster.loadbalance.AbstractLoadBalance;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按回调注册信息选择服务实例的负载均衡
 *
 */
public class ServiceCallbackLoadBalance extends AbstractLoadBalance {
	// 日志
	static Log log = LogFactory.getLog(ServiceCallbackLoadBalance.class);

	// 本地缓存
	ICache localinfo = LocalCacheManager.getCache("local_info");

	protected <T> Invoker<T> doSelect(List<Invoker<T>> invokers, URL url, Invocation invocation) {
		TransferData data = (TransferData) invocation.getArguments()[0];
		String name = (String) localinfo.get("serviceName");
		Object server = WebCacheFactory.getCache("vms_et_cahce_register").get(name + "_" + data.getId());
		log.debug(name + "_" + data.getId());
		//查找缓存中的实例
		if (server != null) {
			for (Invoker<T> invoker : invokers) {
				if ((invoker.getUrl().getIp() + ":" + invoker.getUrl().getPort()).equals(server)) {
					log.info("select callback server " + invoker.getUrl().getIp() + ":" + invoker.getUrl().getPort());
					return invoker;
				}
			}
			// A cached server that matches no current invoker falls back to a random one.
			return invokers.get((int) (invokers.size() * Math.random()));
		} else {
			// size times a value in [0,1) truncates to an index from 0 to size-1.
			Invoker invoker = invokers.get((int) (invokers.size() * Math.random()));
			log.warn("select callback server failed of " + name + "_" + data.getId() + " and   selected random server "
					+ invoker.getUrl().getHost() + ":" + invoker.getUrl().getIp());
			return invoker;
		}
	}
}
