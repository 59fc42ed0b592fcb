/*
 * Lifecycle contract for a consumer: init from a config array, start, stop, read config.
 */
package cn.com.allevel.vms.common.service;

public interface Consumer {
	public boolean start();

	public boolean stop();

	public boolean init(Object config[]);

	public Object getConfig();
}
