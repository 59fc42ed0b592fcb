/*
 * Loads the project's log4j settings, points the error appender at a temp file and logs one event
 * at each of four levels; only the ERROR event may appear, as one line ending " - error".
 */
package cn.com.allevel.vms.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

/**
 * 项目的 log4j 设置(config/T809/log4j.properties)中的 error 附加器只写 ERROR 级别
 */
public class LEVELDailyRollingFileAppenderTest {

	@Test
	public void writesOnlyEventsOfItsThresholdLevel() throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream("../config/T809/log4j.properties");
		p.load(in);
		in.close();
		File f = File.createTempFile("error", ".log");
		// Only the file path is changed, so the appender's threshold and layout come from the
		// project file.
		p.setProperty("log4j.appender.error.File", f.getPath());
		PropertyConfigurator.configure(p);
		Log log = LogFactory.getLog("cn.com.allevel.vms.test");
		log.info("info");
		log.warn("warn");
		log.error("error");
		log.fatal("fatal");
		// Resetting closes the appenders so the file is flushed before it is read.
		LogManager.resetConfiguration();
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(lines.toString(), 1, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains("ERROR") && lines.get(0).endsWith(" - error"));
	}
}
