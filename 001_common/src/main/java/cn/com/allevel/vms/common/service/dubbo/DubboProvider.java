/*
 * Provider that wraps the Dubbo ServiceConfig held in its ProviderConfig: start exports that
 * service and getImpl returns its local implementation object, so the config must be set first.
 */
package cn.com.allevel.vms.common.service.dubbo;

import cn.com.allevel.vms.common.service.Provider;

public class DubboProvider implements Provider {
	
	ProviderConfig config;
	
	@Override
	public ProviderConfig getConfig() {
		return config;
	}

	public void setConfig(ProviderConfig config) {
		this.config = config;
	}

	@Override
	public boolean start() {
		config.getService().export();
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public boolean init(Object[] args) {
		return false;
	}

	@Override
	public Object getImpl() {
		return config.getService().getRef();
	}
	
}
