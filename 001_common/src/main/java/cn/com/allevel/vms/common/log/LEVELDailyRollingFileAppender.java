/*
 * Narrows log4j's daily rolling file appender by overriding the one level check it consults before
 * appending.
 */
package cn.com.allevel.vms.common.log;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Priority;

/**
 * 只接受与阈值等级完全相同的日志的log4j的DailyRollingFileAppender
 */
public class LEVELDailyRollingFileAppender extends DailyRollingFileAppender
{
	@Override
	public boolean isAsSevereAsThreshold(final Priority priority)
	{
		// Equality replaces the inherited at-or-above test: with threshold WARN, an ERROR event is
		// rejected.
		return this.getThreshold().equals(priority);
	}
}
