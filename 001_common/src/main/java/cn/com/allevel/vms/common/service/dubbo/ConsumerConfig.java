/*
 * Mutable settings for one remote service reference: id, interface name, cluster and load-balance
 * strategy, version, group, a startup check flag, and the ReferenceConfig they apply to.
 * DubboConsumer starts and stops through that reference, so it must be set before start.
 */
package cn.com.allevel.vms.common.service.dubbo;

import com.alibaba.dubbo.config.ReferenceConfig;

/**
 * dubbo消费者配置
 */
public class ConsumerConfig {
	private String id;
	private String serviceInterface;
	private String cluster;
	private String loadbalance;
	private String version;
	private String group;
	private boolean check;
	/**
	 * ReferenceConfig for this consumer; get() on it yields the proxy and destroy() releases it.
	 */
	private ReferenceConfig<Object> reference;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/** 启动时是否检查提供者存在 */
	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public ReferenceConfig<Object> getReference() {
		return reference;
	}

	public void setReference(ReferenceConfig<Object> reference) {
		this.reference = reference;
	}
}
