/*
 * Long-running worker that owns a private queue. Producers call putValue, and run() blocks on
 * take, handing each item to the subclass's run(Object) one at a time on a single thread. num
 * tracks the pending count only for debug logging.
 */
package cn.com.allevel.vms.common.threadpool.fix;

import cn.com.allevel.vms.common.shutdown.ShutdownFlag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 批量
 *
 */
public abstract class FixRunnable implements Runnable {
	/**
	 * Unbounded, so offer in putValue never blocks or fails for lack of capacity.
	 */
	private LinkedTransferQueue<Object> queue = new LinkedTransferQueue<Object>();
	private static Log log = LogFactory.getLog(FixRunnable.class);

	private String name;
	private AtomicInteger num = new AtomicInteger();

	@Override
	public void run() {
		Object data = null;
		while (true) {
			try {
				data = queue.take();
				log.debug("take:" + Thread.currentThread().getName() + ":" + this.name + ":" + num.decrementAndGet() + ":" + new SimpleDateFormat("HH:mm:ss").format(new Date()));

				this.run(data);

			} catch (InterruptedException e) {
				// While the shutdown flag is true an interrupt is only logged and the worker keeps
				// taking; when it is false the worker leaves the loop.
				if (ShutdownFlag.shutdownFlag) {
					log.warn("die?????1", e);
				} else {
					// 中断状态复位后结束，不再 take
					Thread.currentThread().interrupt();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.warn("die?????2", e);
			}
		}

	}

	public abstract void run(Object data);

	public void putValue(Object data) {
		queue.offer(data);
		log.debug("offer:" + Thread.currentThread().getName() + ":" + this.name + ":" + num.incrementAndGet() + ":" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	public void setRunnableName(String name) {
		this.name = name;
	}

	public String getRunnableName() {
		return name;
	}
}
