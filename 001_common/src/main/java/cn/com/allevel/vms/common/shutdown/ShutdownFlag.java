/*
 * Holds a process-wide volatile flag, true by default; FixRunnable reads it on interrupt to decide
 * whether to keep running.
 */
package cn.com.allevel.vms.common.shutdown;

/**
 * 启动关闭标识
 */
public class ShutdownFlag {

	/**
	 * 关闭标识，volatile 保证多线程间可见
	 */
	public volatile static boolean shutdownFlag = true;

	public static boolean isShutdownFlag() {
		return shutdownFlag;
	}

	public static void setShutdownFlag(boolean shutdownFlag) {
		ShutdownFlag.shutdownFlag = shutdownFlag;
	}

}
