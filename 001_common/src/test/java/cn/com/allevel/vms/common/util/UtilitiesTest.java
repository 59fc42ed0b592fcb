/*
 * Tests utility classes by driving them the way their callers do, with bin/ as the working
 * directory: main methods that read mapping files, a city lookup with no data, the Kafka encoder
 * loaded by name, a Quartz day job, per-vehicle GPS log files and expiring cache callbacks. logOf
 * runs code and captures what this package logs, so output that only goes to the log can be
 * checked.
 */
package cn.com.allevel.vms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.allevel.vms.api.bean.DataValue;
import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import kafka.producer.ProducerConfig;
import kafka.serializer.Encoder;
import kafka.utils.Utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import scala.collection.JavaConversions;

/**
 * 工具类，各按其调用方的方式运行（工作目录为 bin/）
 */
public class UtilitiesTest {

	/** 运行 r，返回本包各类的日志输出 */
	static String logOf(Runnable r) {
		StringWriter w = new StringWriter();
		Logger l = Logger.getLogger("cn.com.allevel.vms.common.util");
		// %m%n writes only the message and a newline, so callers can compare or trim the text
		// directly.
		WriterAppender a = new WriterAppender(new PatternLayout("%m%n"), w);
		l.addAppender(a);
		l.setLevel(Level.DEBUG);
		try {
			r.run();
		} finally {
			// Removing the appender in finally keeps later tests from writing into a writer nobody
			// reads.
			l.removeAppender(a);
		}
		return w.toString();
	}

	@Test
	public void mappingMainsAnswerFromTheirFiles() {
		assertTrue(logOf(() -> CityAddressUtil.main(null)).startsWith("天津市 "));
		// A point beyond the lookup range returns this fixed text instead of a city name.
		assertEquals("超出经纬度最大范围", new CityAddressUtil().findCityName(150.0, 46.3));
		assertEquals("130100023722", logOf(() -> OrgCodeMappingUtil.main(null)).trim());
		assertEquals("10001", logOf(() -> VidToNewUtil.main(null)).trim());
	}

	/** 没有地址数据（文件缺失或读不了）：找不到城市，而不是一直找下去 */
	@Test(timeout = 10000)
	public void cityAddressUtilWithoutAddressDataFindsNoCity() {
		CityAddressUtil cities = new CityAddressUtil();
		// An empty map stands for missing or unreadable address data; the 10-second timeout fails
		// the test if the lookup keeps searching.
		cities.setAlldata(cities.receiveData(new HashMap<String, String>()));
		assertNull(cities.findCityName(116.093963, 38.672378));
	}

	@Test
	public void myEncoderLoadedByKafkaEncodesDataValues() {
		Properties p = new Properties();
		// ProducerConfig needs metadata.broker.list to be built, so one is given.
		p.put("metadata.broker.list", "127.0.0.1:9092");
		p.put("serializer.class", MyEncoder.class.getName());
		ProducerConfig config = new ProducerConfig(p);
		// Creates the encoder the way the Kafka producer does, by class name with the config's
		// properties as the one constructor argument.
		Encoder<List<DataValue>> encoder = Utils.createObject(config.serializerClass(),
				JavaConversions.asScalaBuffer(Arrays.<Object>asList(config.props())));
		DataValue v = new DataValue();
		v.setRowKey("10001_20150828101400");
		v.setFamilyKey("i");
		v.setQualifierKey("c");
		v.setTimestaValue(1440728040000L);
		v.setDataValue("10001|116.093963|38.672378");
		@SuppressWarnings("unchecked")
		List<DataValue> back = (List<DataValue>) BeanUtils.bytes2Object(encoder.toBytes(Arrays.asList(v)));
		DataValue b = back.get(0);
		assertEquals(1, back.size());
		assertEquals(Arrays.asList(v.getRowKey(), "i", "c", 1440728040000L, v.getDataValue()),
				Arrays.asList(b.getRowKey(), b.getFamilyKey(), b.getQualifierKey(), b.getTimestaValue(), b.getDataValue()));
	}

	@Test
	public void dayTimerJobRunByQuartzClearsDayCaches() throws Exception {
		ICache day = LocalCacheManager.getCache("_dayMileageTimerJobCache");
		ICache exceptions = LocalCacheManager.getCache("_terminalExceptionProcessHandlerCache");
		day.put("10001", 12.5);
		exceptions.put("10001", "x");
		Scheduler s = StdSchedulerFactory.getDefaultScheduler();
		s.scheduleJob(JobBuilder.newJob(DayTimerJob.class).build(), TriggerBuilder.newTrigger().startNow().build());
		s.start();
		// Polls up to 50 times, 100 ms apart, until the job has emptied both caches.
		for (int i = 0; i < 50 && !(day.isEmpty() && exceptions.isEmpty()); i++)
			Thread.sleep(100);
		// shutdown(true) waits for running jobs to finish before the caches are checked.
		s.shutdown(true);
		assertTrue(day.isEmpty() && exceptions.isEmpty());
	}

	@Test
	public void logUtilsKeepsAVehiclesGpsLinesInItsFolder() throws Exception {
		File dir = Files.createTempDirectory("gps").toFile();
		// The directory is set statically, so it applies to every logUtils instance, and it needs
		// the trailing separator.
		logUtils.setDirName(dir.getPath() + File.separator);
		logUtils u = new logUtils();
		final List<String> read = new ArrayList<String>();
		LogReader reader = new LogReader() {
			public void logReader(byte[] key, String id) {
				read.add(new String(key));
			}
		};
		u.setReader(reader);
		u.writeGPSLog("10001", "10001|116.093963|38.672378");
		u.writeGPSLog("10001", "10001|116.094012|38.672401");
		// The read passes each stored line to the reader in write order and then leaves the
		// directory empty, so the next read of the same vehicle returns false.
		assertTrue(u.readGPSLogAndRname("10001"));
		assertEquals(Arrays.asList("10001|116.093963|38.672378", "10001|116.094012|38.672401"), read);
		assertEquals(0, dir.list().length);
		assertFalse(u.readGPSLog("10001"));
		// a read that fails (no reader) keeps the lines for the next read
		u.writeGPSLog("10002", "10002|116.093963|38.672378");
		u.setReader(null);
		assertFalse(u.readGPSLogAndRname("10002"));
		u.writeGPSLog("10002", "10002|116.094012|38.672401");
		u.setReader(reader);
		// Both lines written around the failed read arrive in one read; the second read still
		// returns true but adds nothing to read.
		assertTrue(u.readGPSLogAndRname("10002") && u.readGPSLogAndRname("10002"));
		assertEquals(Arrays.asList("10002|116.093963|38.672378", "10002|116.094012|38.672401"), read.subList(2, 4));
		try {
			// A vehicle id containing ".." is refused with IOException, and no file appears
			// outside the directory.
			u.writeGPSLog("../10001", "x");
			fail();
		} catch (IOException e) {
			assertFalse(new File(dir.getParentFile(), "10001.log").exists());
		}
	}

	@Test
	public void guavaUtilTellsOnlyExpiredUnhandledKeys() throws Exception {
		final List<String> told = new ArrayList<String>();
		// The override records each notification as key=value in place of the real handling.
		guavaUtil g = new guavaUtil() {
			public void infoPlant(String key, Object object) {
				told.add(key + "=" + object);
			}
		};
		g.objectUpdate("10001_9202", "0x9202", "1");
		g.objectUpdate("10002_9202", "0x9202", "1");
		g.objectDelete("10002_9202");
		// Sleeps past the entries' expiry; cacheCleanUp then reports only 10001, since 10002 was
		// deleted before it expired.
		Thread.sleep(1200);
		g.cacheCleanUp();
		assertEquals(Arrays.asList("10001_9202=0x9202"), told);
	}
}
