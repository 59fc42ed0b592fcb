/*
 * Starts the 809 access service from the command line and exits with status 1 if setup fails. On
 * success it binds the server to ShutDownServer and schedules DayTimerJob daily through Quartz's
 * default scheduler.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.MainServer;
import cn.com.allevel.vms.common.shutdown.ShutDownServer;
import cn.com.allevel.vms.common.util.DayTimerJob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 809 接入服务启动类
 * 参数：配置目录（如 ../config/T809/）、服务配置文件名（如 server.xml）
 */
public class T809_Server extends MainServer {
	private static Log log = LogFactory.getLog(T809_Server.class);

	public static void main(String[] args) throws Exception {
		T809_Server server = new T809_Server();
		// || short-circuits, so start runs only when init returned true.
		if (!server.init(args) || !server.start()) {
			log.error("T809 server start failed");
			System.exit(1);
		}
		new ShutDownServer().blind(server);
		// 每天零点清理日里程等缓存
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		// No time zone is given to the cron schedule, so 00:00 is in the JVM's default zone.
		scheduler.scheduleJob(JobBuilder.newJob(DayTimerJob.class).build(),
				TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0)).build());
		scheduler.start();
		log.info("T809 server started");
	}
}
