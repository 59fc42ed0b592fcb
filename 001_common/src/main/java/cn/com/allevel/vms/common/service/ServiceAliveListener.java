/*
 * Keeps one ZooKeeper-backed presence group per process: the constructor ensures a persistent
 * parent "/<name>_monitor", reads and watches its children, then adds its own ephemeral child
 * named by key. ZooKeeper deletes that ephemeral node when the session ends. On each children
 * change, NodeWatcher compares the new child list with the last one and reports each vanished key
 * to the ServiceAliveEvent. Reports happen only in the process whose key comes first in the
 * returned list. waitToReadAgain is also used by ServiceSelector's watcher to retry reads lost to
 * a dropped connection.
 */
package cn.com.allevel.vms.common.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class ServiceAliveListener {
	private String address;
	private String key;
	private ZooKeeper zookeeper;
	private String name;
	/**
	 * Set once by createInstance; getInstance returns null until then.
	 */
	private static ServiceAliveListener LISTENER;
	static Log log = LogFactory.getLog(ServiceCallbackRegister.class);
	private ServiceAliveEvent aliveEvent;

	private ServiceAliveListener(String address, String key, String name, ServiceAliveEvent event)
			throws IOException, KeeperException, InterruptedException {
		this.address = address;
		this.key = key;
		// For example, name "gps" gives the parent path "/gps_monitor".
		this.name = name + "_monitor";
		this.aliveEvent = event;

		// This default watcher ignores session events; child changes are handled only by
		// NodeWatcher.
		zookeeper = new ZooKeeper(this.address, 500000, new Watcher() {
			@Override
			public void process(WatchedEvent event) {
			}
		});

		Stat ns = zookeeper.exists("/" + this.name, false);
		if (ns == null)
			zookeeper.create("/" + this.name, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);

		// The watch is set before this process adds its own node, so that creation fires the first
		// NodeChildrenChanged and the baseline here lacks the own key.
		servceList = zookeeper.getChildren("/" + this.name, new NodeWatcher());
		Stat rcs = zookeeper.exists("/" + this.name + "/" + this.key, false);
		if (rcs == null)
			zookeeper.create("/" + this.name + "/" + this.key, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);

	}

	/**
	 * Last seen child names, the baseline for spotting removed keys.
	 */
	List<String> servceList = new ArrayList<String>();

	/**
	 * ZooKeeper watches fire once, so every read passes a fresh NodeWatcher to keep watching.
	 */
	private class NodeWatcher implements Watcher {

		@Override
		public void process(WatchedEvent event) {
			if (event.getType() == Event.EventType.NodeChildrenChanged) {
				try {
					List<String> newlist = zookeeper.getChildren(event.getPath(), new NodeWatcher());

					// Example: old list [a,b,c], new [a,c], key a: "b" is reported. A list that
					// shrinks while another key is first reports nothing.
					if (newlist.size() > 0 && newlist.get(0).equals(key)
							&& servceList.size() > newlist.size()) {
						log.debug("服务DOWN了~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

						for (String s : servceList) {
							if (!newlist.contains(s))
								aliveEvent.serviceDiedEvent(s);
						}
					}

					// The baseline is replaced whether or not deaths were reported.
					servceList = newlist;
				} catch (Exception e) {
					e.printStackTrace();
					// Only connection loss is retried, by re-running with the same event; on other
					// errors the watch stays unset and the baseline unchanged.
					if (waitToReadAgain(e)) {
						process(event);
					}
				}
			}
		}
	}

	/**
	 * 断线时没有读到，监视也没有重新注册：等 1 秒后返回 true，由调用的监视器再读；其他失败或被中断时返回 false。
	 */
	static boolean waitToReadAgain(Exception e) {
		if (!(e instanceof KeeperException.ConnectionLossException)) {
			return false;
		}
		try {
			// When called from a watcher this sleeps on the ZooKeeper event thread, delaying other
			// events.
			Thread.sleep(1000);
			return true;
		} catch (InterruptedException ie) {
			return false;
		}
	}

	/**
	 * Synchronized so concurrent first calls build one listener; later calls ignore their
	 * arguments. If construction throws, LISTENER stays null and a later call retries.
	 */
	public static synchronized ServiceAliveListener createInstance(String address, String key, String name,
			ServiceAliveEvent event) throws IOException, KeeperException, InterruptedException {
		if (LISTENER == null) {
			LISTENER = new ServiceAliveListener(address, key, name, event);
		}
		return LISTENER;

	}

	public static ServiceAliveListener getInstance() {
		return LISTENER;
	}
}
