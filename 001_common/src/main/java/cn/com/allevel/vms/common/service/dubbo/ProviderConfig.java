/*
 * Mutable settings for one exported service: id, implementation class name, interface, cluster,
 * load balance, version, group, port and thread count, plus the ServiceConfig built from them.
 * Layer and owner can only be set here, not read back. Int fields start at 0 when the object is
 * constructed, so the -1 for unconfigured port and threads noted on the getters must be set by the
 * code that fills this object.
 */
package cn.com.allevel.vms.common.service.dubbo;

import com.alibaba.dubbo.config.ServiceConfig;

/**
 * dubbo提供者配置
 */
public class ProviderConfig {
	private String id;
	private String impl;
	private String layer;
	private String owner;
	private String serviceInterface;
	private String cluster;
	private String loadbalance;
	private String version;
	private String group;
	private int port;
	private int threads;
	/**
	 * ServiceConfig paired with these settings; it is null until set.
	 */
	private ServiceConfig<Object> service;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImpl() {
		return impl;
	}

	public void setImpl(String impl) {
		this.impl = impl;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterface(String serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getLoadbalance() {
		return loadbalance;
	}

	public void setLoadbalance(String loadbalance) {
		this.loadbalance = loadbalance;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/** 端口，未配置时为-1 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** 线程数，未配置时为-1 */
	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public ServiceConfig<Object> getService() {
		return service;
	}

	public void setService(ServiceConfig<Object> service) {
		this.service = service;
	}
}
