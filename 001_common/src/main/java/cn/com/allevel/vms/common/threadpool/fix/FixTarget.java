/*
 * Spreads incoming data over a fixed set of FixRunnable workers, one per core thread of the given
 * executor. init must run first. It creates the workers through the subclass's factory, submits
 * each to the executor as a task that never returns, and caches the array under the connection
 * name. Later init calls for that name reuse the running workers, and dataHandle hands each item
 * to the next worker in turn.
 */
package cn.com.allevel.vms.common.threadpool.fix;

import cn.com.allevel.vms.common.ITarget;
import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.handle.BaseDataHandle;
import cn.com.allevel.vms.common.messagebus.BusManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FixTarget implements ITarget {
	protected BusManager bm;
	protected IPoolManager pm;
	protected ICacheManager cm;
	protected ExecutorService es;
	protected BaseDataHandle dh;
	private static Log log = LogFactory.getLog(FixTarget.class);

	protected int count;
	protected int taskcounts;
	protected FixRunnable[] arr;
	protected FixRunnableFactory factory;
	protected ICache runnablesCache = LocalCacheManager.getCache("_runnablesCache");

	@Override
	public void dataHandle(Object data, String connectName) {
		try {
			// Round robin: with taskcounts 4, count runs 0, 1, 2, 3 and wraps to 0, so items go to
			// workers 0, 1, 2, 3, 0. A core size of zero makes the modulo throw, which is logged
			// here.
			this.arr[this.count % this.taskcounts].putValue(data);
			this.count++;
			if (this.count >= this.taskcounts)
				this.count = 0;
		} catch (Exception e) {
			log.warn("[" + connectName + "]", e);
			e.printStackTrace();
		}
	}

	/**
	 * 哪个socket使用的是怎样的FixRunnableFactory <br/>
	 * 这里FixRunnable需要根据socket进行区别分类
	 */
	public abstract FixRunnableFactory getFixRunnableFactory();
	
	@Override
	public boolean init(ICacheManager cm, BusManager bm, IPoolManager pm, ExecutorService ex, Object dh, String connectName) {
		this.bm = bm;
		this.pm = pm;
		this.cm = cm;
		this.es = ex;
		this.dh = (BaseDataHandle) dh;
		
		this.factory = this.getFixRunnableFactory();
		
		if (!this.runnablesCache.containsKey(connectName)) {
			// The executor must be a ThreadPoolExecutor; otherwise the cast throws out of init.
			this.taskcounts = ((ThreadPoolExecutor) this.es).getCorePoolSize();
			this.arr = new FixRunnable[this.taskcounts];

			for (int i = 0; i < taskcounts; i++) {
				this.arr[i] = this.factory.getFixRunnable();
				this.arr[i].setRunnableName(connectName + "_RUN_(" + i + ")");
				this.es.submit(this.arr[i]);
			}
			this.runnablesCache.put(connectName, this.arr);
			return true;
		} else {
			this.arr = (FixRunnable[]) this.runnablesCache.get(connectName);
			// 根据不同参配连接，取ThreadPool开启线程数量
			this.taskcounts = ((ThreadPoolExecutor) this.es).getCorePoolSize();
			return true;
		}

	}

}
