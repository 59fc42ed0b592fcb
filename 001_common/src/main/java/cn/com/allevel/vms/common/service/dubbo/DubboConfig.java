/*
 * Application-level settings for the RPC framework (owner, logger, log URL, application name,
 * transporter, zkAddress, registry flag) plus maps of provider and consumer settings keyed by id.
 * The maps are created empty and returned live, so callers fill them through the getters. They are
 * plain HashMaps and are not meant for concurrent writes.
 */
package cn.com.allevel.vms.common.service.dubbo;

import java.util.HashMap;
import java.util.Map;

/**
 * dubbo应用配置，及按id保存的提供者、消费者配置
 */
public class DubboConfig {
	private String owner;
	private String logger;
	private String logUrl;
	private String name;
	private String transporter;
	private String zkAddress;
	private boolean registry;
	/**
	 * Keyed by id; putting a second entry with the same id replaces the first.
	 */
	private Map<String, ProviderConfig> providers = new HashMap<String, ProviderConfig>();
	private Map<String, ConsumerConfig> consumers = new HashMap<String, ConsumerConfig>();

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTransporter() {
		return transporter;
	}

	public void setTransporter(String transporter) {
		this.transporter = transporter;
	}

	public String getZkAddress() {
		return zkAddress;
	}

	public void setZkAddress(String zkAddress) {
		this.zkAddress = zkAddress;
	}

	public void setRegistry(boolean registry) {
		this.registry = registry;
	}

	public Map<String, ProviderConfig> getProviders() {
		return providers;
	}

	public Map<String, ConsumerConfig> getConsumers() {
		return consumers;
	}
}
