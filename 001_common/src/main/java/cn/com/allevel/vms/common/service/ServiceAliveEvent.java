/*
 * Callback carrying the key of a service node that has vanished.
 */
package cn.com.allevel.vms.common.service;

public interface ServiceAliveEvent {
	public void serviceDiedEvent(String key);
}
