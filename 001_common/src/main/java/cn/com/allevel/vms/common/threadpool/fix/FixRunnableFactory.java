/*
 * Supplies new FixRunnable workers; FixTarget calls it once for each worker it starts.
 */
package cn.com.allevel.vms.common.threadpool.fix;

public interface FixRunnableFactory {
	
	/**
	 * 获取FixRunnable的方法
	 * @return FixRunnable
	 */
	public FixRunnable getFixRunnable();

}
