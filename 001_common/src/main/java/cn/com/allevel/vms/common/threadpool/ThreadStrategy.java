/*
 * Builds fixed-size thread pools from config values of the form name,size and looks them up by
 * config index or by name. A config-built pool goes into the by-index map, the by-name map and an
 * all-pools list. A pool added later through createThreadPoolImp can only be found by name.
 * ShutDown walks the list and calls shutdown on each pool, which refuses new tasks and does not
 * wait for running ones.
 */
package cn.com.allevel.vms.common.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.glassfish.grizzly.attributes.AttributeBuilder;

/**
 * 线程管理器：按配置"池名,线程数"创建固定大小的线程池
 */
public class ThreadStrategy {
	private Map<Integer, ExecutorService> indexPools = new ConcurrentHashMap<Integer, ExecutorService>();
	private Map<String, ExecutorService> namePools = new ConcurrentHashMap<String, ExecutorService>();
	private List<ExecutorService> allPools = new ArrayList<ExecutorService>();

	/**
	 * @param config 键为配置中的位置，值为"池名,线程数[,...]"
	 */
	public ThreadStrategy(Map<Integer, String> config) {
		for (Map.Entry<Integer, String> e : config.entrySet()) {
			// Only the first two comma parts are read, so "gps, 8, x" gives pool gps with 8
			// threads. Fewer than two parts or a non-numeric size throws out of the constructor.
			String[] info = e.getValue().split(",");
			indexPools.put(e.getKey(), create(info[0].trim(), Integer.parseInt(info[1].trim())));
		}
	}

	public ExecutorService getThreadPoolImp(int index) {
		return indexPools.get(Integer.valueOf(index));
	}

	public ExecutorService getThreadPoolImp(String name) {
		return namePools.get(name);
	}

	public void createThreadPoolImp(String name, int size) {
		create(name, size);
	}

	/**
	 * Synchronized because allPools is a plain ArrayList. A repeated name replaces the by-name
	 * entry, but both pools stay in the list and are both shut down.
	 */
	private synchronized ExecutorService create(String name, int size) {
		Pool pool = new Pool(name, size);
		namePools.put(name, pool);
		allPools.add(pool);
		return pool;
	}

	/**
	 * 关闭所有线程池
	 */
	public synchronized void ShutDown() {
		for (ExecutorService pool : allPools) {
			pool.shutdown();
		}
	}

	/**
	 * 固定大小、无界队列的线程池，线程以池名命名
	 */
	static class Pool extends ThreadPoolExecutor implements ExtendedThreadPool, ThreadFactory {
		private String name;
		private AttributeBuilder attributeBuilder;
		private AtomicInteger threadNo = new AtomicInteger();

		Pool(String name, int size) {
			// Core size equals max size and the queue is unbounded, so the thread count never
			// exceeds size and queued tasks have no limit.
			super(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			this.name = name;
			setThreadFactory(this);
		}

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered per pool starting at 1, e.g. gps-1 and then gps-2.
			return new Thread(r, name + "-" + threadNo.incrementAndGet());
		}

		@Override
		public int getQueueSize() {
			return getQueue().size();
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String aname) {
			// Only threads created afterwards take the new name; existing threads keep theirs.
			name = aname;
		}

		@Override
		public AttributeBuilder getAttributeBuilder() {
			return attributeBuilder;
		}

		@Override
		public void setAttributeBuilder(AttributeBuilder attributeBuilder) {
			this.attributeBuilder = attributeBuilder;
		}
	}
}
