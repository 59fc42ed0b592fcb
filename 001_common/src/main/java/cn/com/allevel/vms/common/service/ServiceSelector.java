/*
 * Splits work across processes that join a group under "/<serviceName>". init claims an ephemeral
 * child named by a counter kept in the first byte of the root's data, then reads and watches the
 * child list. isNext picks the member at index vehicleId modulo the member count and answers
 * whether it is this process. SelectorWatcher refreshes the list after each membership change, and
 * retries after a lost connection through ServiceAliveListener.waitToReadAgain. The constructor
 * runs init, so an instance is ready, or has thrown, once built.
 */
package cn.com.allevel.vms.common.service;

import java.io.IOException;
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

public class ServiceSelector {
	private ZooKeeper zk = null;
	/**
	 * Written by the watcher thread and read by isNext callers, hence volatile.
	 */
	private volatile List<String> serviceList = null;
	/**
	 * Full path of this process's own ephemeral node; stays null until a name is claimed.
	 */
	private String localName = null;
	private String serviceName = null;
	private String zkAddress = null;
	private static Log log = LogFactory.getLog(ServiceSelector.class);

	public ServiceSelector(String zkAddress, String rootPath) throws IOException, KeeperException,
			InterruptedException {
		init(zkAddress, rootPath);

	}

	public void init(String zkAddress, String serviceName) throws IOException, KeeperException, InterruptedException {
		this.serviceName = serviceName;
		this.zkAddress = zkAddress;
		Watcher watcher = new SelectorWatcher(this.serviceName);
		// Passed as the default watcher, so it also receives the watches armed by getChildren(...,
		// true).
		this.zk = new ZooKeeper(this.zkAddress, 500000, watcher);
		Stat stat = zk.exists("/" + this.serviceName, false);
		if (stat != null) {

			// the root node's data holds a counter used to pick a free child name
			while (localName == null) {

				try {
					stat = new Stat();
					byte[] data = zk.getData("/" + this.serviceName, false, stat);
					// The root's data must have at least one byte, as written when the root is
					// created below. The byte counter goes past 127 to -128; e.g. data [3] makes
					// this process try child "4".
					data[0]++;
					zk.setData("/" + this.serviceName, data, -1);
					// If that number is taken, the loop tries the next counter value at once,
					// without sleeping.
					Stat cs = zk.exists("/" + this.serviceName + "/" + data[0], false);
					if (cs == null) {
						zk.create("/" + this.serviceName + "/" + data[0], null, ZooDefs.Ids.OPEN_ACL_UNSAFE,
								CreateMode.EPHEMERAL);
						localName = "/" + this.serviceName + "/" + data[0];
					}

				} catch (KeeperException e) {
					log.warn("zookeeper server selector try to rename after 1 s", e);
					Thread.sleep(1000);
				}

			}

		}

		else {
			// The first process creates the root with counter 1 and claims child "1"; if another
			// process created the root first, the exception leaves init.
			zk.create("/" + this.serviceName, new byte[] { 1 }, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			Stat ss = zk.exists("/" + this.serviceName + "/" + 1, false);
			if (ss == null) {
				zk.create("/" + this.serviceName + "/" + 1, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
				localName = "/" + this.serviceName + "/" + 1;
			}

		}
		// true arms the default watcher, so SelectorWatcher sees the next membership change.
		serviceList = zk.getChildren("/" + this.serviceName, true);
		log.debug(localName + " init!");
	}

	public boolean isNext(int vehicleId) {
		// Picks the owner of a vehicle by id modulo the number of children, in the order
		// getChildren returns them; e.g. 3 children and id 7 give index 1. A negative id gives a
		// negative index. The list is read once, as the watcher replaces it.
		List<String> list = serviceList;
		int i = (vehicleId % list.size());
		// getChildren returns bare names, so the parent path is prepended before comparing.
		if (localName.equals("/" + serviceName + "/" + list.get(i))) {
			log.debug(localName + " " + true);
			return true;
		}
		log.debug("/" + serviceName + "/" + list.get(i));
		log.debug(localName + " " + false);
		return false;
	}

	private class SelectorWatcher implements Watcher {
		private String serviceName;

		public SelectorWatcher(String serviceName) {
			this.serviceName = serviceName;
		}

		@Override
		public void process(WatchedEvent event) {
			log.debug(event.getPath());
			log.debug(event.getType());
			// Other events, such as session state changes, are only logged.
			if (event.getType() == Event.EventType.NodeChildrenChanged) {
				try {
					// Passing true re-arms the one-shot watch on every refresh.
					serviceList = zk.getChildren("/" + serviceName, true);
					log.debug("service change to " + serviceList);
				} catch (Exception e) {
					log.warn("", e);
					// Connection loss is retried after 1 s with the same event; other failures
					// keep the old list and leave no watch armed.
					if (ServiceAliveListener.waitToReadAgain(e)) {
						process(event);
					}
				}

			}

		}

	}

	
}
