/*
 * Declares a thread pool that can be inspected and tuned while running: task and thread counts,
 * core and maximum sizes, keep-alive time, its queue, a name and a Grizzly AttributeBuilder.
 */
package cn.com.allevel.vms.common.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.glassfish.grizzly.attributes.AttributeBuilder;

public interface ExtendedThreadPool {

	public int getActiveCount();

	public long getTaskCount();

	/**
	 * @return the approximate total number of tasks that have completed
	 *         execution.
	 */
	public long getCompletedTaskCount();

	public int getCorePoolSize();

	public void setCorePoolSize(int acorePoolSize);

	public int getLargestPoolSize();

	public int getPoolSize();

	public BlockingQueue<Runnable> getQueue();

	public int getQueueSize();

	/**
	 * The TimeUnit argument gives the unit in which the keep-alive time is read or set.
	 */
	public long getKeepAliveTime(TimeUnit tu);

	public void setKeepAliveTime(long akeepAliveTime, TimeUnit tu);

	public int getMaximumPoolSize();

	public void setMaximumPoolSize(int amaximumPoolSize);

	public String getName();

	public void setName(String aname);

	public AttributeBuilder getAttributeBuilder();

	public void setAttributeBuilder(AttributeBuilder attributeBuilder);

}
