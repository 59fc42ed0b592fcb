/*
 * Lets the worker pool process queued receive frames with the runnable factory of the protocol
 * handler. The factory is requested on every call and not cached here.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.protocols.common.AbstractProtocolHandler;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnableFactory;
import cn.com.allevel.vms.common.threadpool.fix.FixTarget;

/**
 * 接收连结点的监听目标：每个报文交给处理器的 accessDataHandle
 */
public class T809_ReceiveTarget extends FixTarget {

	@Override
	public FixRunnableFactory getFixRunnableFactory() {
		return ((AbstractProtocolHandler) dh).getInnerProtocolReceiveRunnableFactory();
	}
}
