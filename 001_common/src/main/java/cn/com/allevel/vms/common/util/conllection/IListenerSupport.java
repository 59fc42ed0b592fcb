/*
 * Lets a listener of any type, passed as Object, be added or removed.
 */
package cn.com.allevel.vms.common.util.conllection;

public interface IListenerSupport {
	void addListener(Object listener);
	void removeListener(Object listener);
}
