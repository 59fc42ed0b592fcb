/*
 * Consumer lifecycle over the reference held in its ConsumerConfig. setConfig must come first;
 * start fetches the proxy and stop destroys it, and both return true unless they throw.
 */
package cn.com.allevel.vms.common.service.dubbo;

import cn.com.allevel.vms.common.service.Consumer;

/**
 * Consumer wrapper around a ReferenceConfig held in ConsumerConfig; stop destroys the reference.
 */
public class DubboConsumer implements Consumer {

	ConsumerConfig config;

	@Override
	public ConsumerConfig getConfig() {
		return config;
	}

	public void setConfig(ConsumerConfig config) {
		this.config = config;
	}

	@Override
	public boolean start() {
		config.getReference().get();
		return true;
	}

	@Override
	public boolean stop() {
		config.getReference().destroy();
		return true;
	}

	@Override
	public boolean init(Object[] args) {
		// Ignores args and returns false.
		return false;
	}
}
