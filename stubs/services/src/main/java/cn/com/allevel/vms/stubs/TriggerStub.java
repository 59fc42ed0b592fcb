/*
 * Stand-in for the trigger server: day mileage of each vehicle from its first report of the day,
 * and the first-report exception records it is given.
 */
package cn.com.allevel.vms.stubs;

import cn.com.allevel.vms.api.trigger.ITriggerService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TriggerStub implements ITriggerService {
	private static Log log = LogFactory.getLog(TriggerStub.class);
	/** 车辆编号 -> {日期 yyyyMMdd, 当日首次上报的里程} */
	private Map<String, double[]> dayStart = new ConcurrentHashMap<String, double[]>();
	/** 终端首次上报异常信息 */
	Map<String, String[]> exceptions = new ConcurrentHashMap<String, String[]>();

	/**
	 * 当日里程：本次里程减去当日首次上报时的里程
	 */
	public synchronized double computeDayMileAge(String vid, double mileage) {
		int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		double[] start = dayStart.get(vid);
		if (start == null || start[0] != day) {
			start = new double[] { day, mileage };
			dayStart.put(vid, start);
		}
		return mileage - start[1];
	}

	public void putTerminalExceptionProcessHandlerCache(String key, String[] datas) {
		exceptions.put(key, datas);
		log.info("terminal exception " + key + " " + Arrays.toString(datas));
	}
}
