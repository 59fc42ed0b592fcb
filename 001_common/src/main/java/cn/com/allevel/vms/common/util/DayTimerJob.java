/*
 * Quartz job that, each time it fires, empties two local caches obtained by name from
 * LocalCacheManager. The cache handles are static, so every job instance clears the same caches.
 * The timestamp in the log message is formatted once when the class loads, so every run logs that
 * same time rather than when the run happened.
 */
package cn.com.allevel.vms.common.util;

import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DayTimerJob implements Job {
	private static Log log = LogFactory.getLog(ByteUtil.class);
	private static Date date = new Date();
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static String loadTimeText;
	static {
		loadTimeText = simpleDateFormat.format(date);
	}

	/**
	 * Fetched once at class load; execute only clears it, so the cache object itself stays
	 * registered and reusable.
	 */
	protected static ICache dayMileageTimerJobCache = LocalCacheManager.getCache("_dayMileageTimerJobCache");
	protected static ICache terminalExceptionProcessHandlerCache = LocalCacheManager
			.getCache("_terminalExceptionProcessHandlerCache");

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.debug(loadTimeText + " Execute Timer Task Clear . Cache Name : dayMileageTimerJobCache and terminalExceptionProcessHandlerCache. ");
		dayMileageTimerJobCache.clear();
		terminalExceptionProcessHandlerCache.clear();
	}

}
