/*
 * Same lifecycle as Consumer, plus getImpl returning the object the provider exposes.
 */
package cn.com.allevel.vms.common.service;

public interface Provider {
	public boolean start();

	public boolean stop();

	public boolean init(Object config[]);

	public Object getConfig();

	public Object getImpl();
}
