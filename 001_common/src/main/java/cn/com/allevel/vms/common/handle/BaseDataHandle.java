/*
 * Times named operations. startLogTime issues an increasing task id and records the start time and
 * method name under it. endLogTime later takes both out, computes the elapsed milliseconds and
 * passes a trace text to commitDataToMonitor. The two maps are shared by all callers and keyed by
 * the same task id; init binds six message connections from the bus and captures the process id
 * and host address.
 */
package cn.com.allevel.vms.common.handle;

import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.messagebus.MessageConnect;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据处理的基础监控类
 *
 */
public class BaseDataHandle {

	ConcurrentHashMap taskMap = new ConcurrentHashMap();
	ConcurrentHashMap methodMap = new ConcurrentHashMap();
	AtomicLong taskID = new AtomicLong();

	BusManager busManager;
	MessageConnect mcWarn;
	MessageConnect mcError;
	MessageConnect mcDebug;
	MessageConnect mcInfo;
	MessageConnect mcTrace;
	MessageConnect mcRAW;
	String pid;
	String hostAddress;

	private static Log log = LogFactory.getLog(BaseDataHandle.class);

	public void BaseDataHandle() {

		busManager = BusManager.getBusInstance();
	}

	public void init(BusManager busManager) {
		this.busManager = busManager;
		mcWarn = this.busManager.getMessageConnect("warn_data");
		mcError = this.busManager.getMessageConnect("error_data");
		mcInfo = this.busManager.getMessageConnect("info_data");
		mcTrace = this.busManager.getMessageConnect("trace_data");
		mcDebug = this.busManager.getMessageConnect("debug_data");
		mcRAW = this.busManager.getMessageConnect("grizzly_data");

		String name = ManagementFactory.getRuntimeMXBean().getName();
		// Keeps the text before the first @ of the JVM runtime name as the pid.
		pid = name.split("@")[0];
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// On failure hostAddress stays null and init carries on.
			log.warn("", e);
		}
	}

	/**
	 * 生成任务ID
	 */
	private long generateTaskID() {
		long taskid = this.taskID.incrementAndGet();
		// At Long.MAX_VALUE the counter resets, so that id is returned once and the next call
		// yields 1.
		if (taskid == Long.MAX_VALUE) {
			this.taskID.set(0L);
		}
		return taskid;
	}

	/**
	 * 设置开始时间
	 */
	public long startLogTime(String method) {
		long taskid = generateTaskID();
		long time = System.currentTimeMillis();
		// putIfAbsent keeps any older entry if an id repeats after the counter wraps.
		this.taskMap.putIfAbsent(Long.valueOf(taskid), Long.valueOf(time));
		this.methodMap.putIfAbsent(Long.valueOf(taskid), method);
		return taskid;
	}

	/**
	 * 设置结束时间
	 */
	public long endLogTime(long taskid) {
		// An unknown or already finished id yields 0 and sends nothing.
		if (!this.taskMap.containsKey(Long.valueOf(taskid))) {
			return 0L;
		}

		long startTime = ((Long) this.taskMap.get(Long.valueOf(taskid)))
				.longValue();
		// The start entry is removed before the method lookup, so a missing method still clears it
		// and returns 0.
		this.taskMap.remove(Long.valueOf(taskid));

		long time = System.currentTimeMillis();
		long duration = time - startTime;

		if (!this.methodMap.containsKey(Long.valueOf(taskid))) {
			return 0L;
		}

		String method = (String) this.methodMap.get(Long.valueOf(taskid));
		this.methodMap.remove(Long.valueOf(taskid));

		// Example: a start at 1000 ms and an end at 1250 ms for method save gives [save]-->250ms
		// and returns 250.
		String desc = "[" + method + "]" + "-->" + duration + "ms";
		commitDataToMonitor(MessageType.TRACE, taskid + "", desc);

		return duration;
	}

	public void commitDataToMonitor(MessageType type, String key, String value) {
	}
}
