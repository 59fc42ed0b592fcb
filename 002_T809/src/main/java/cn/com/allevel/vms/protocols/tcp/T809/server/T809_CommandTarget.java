/*
 * Gives the worker pool runnables that take each queued command map and call the protocol
 * handler's terminal-command callable on the pool thread. Any exception from that call is wrapped
 * in IllegalStateException and rethrown. The cast to AbstractProtocolHandler fails for any other
 * handler type.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.protocols.common.AbstractProtocolHandler;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnable;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnableFactory;
import cn.com.allevel.vms.common.threadpool.fix.FixTarget;

import java.util.Map;

/**
 * 指令连结点（sendtoComponent）的监听目标：每个指令交给处理器的 sendTerminalCommand
 */
public class T809_CommandTarget extends FixTarget {

	@Override
	public FixRunnableFactory getFixRunnableFactory() {
		return new FixRunnableFactory() {
			@Override
			public FixRunnable getFixRunnable() {
				return new FixRunnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run(Object data) {
						try {
							((AbstractProtocolHandler) dh).getTerminalCommandCallable((Map<String, Object>) data).call();
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				};
			}
		};
	}
}
