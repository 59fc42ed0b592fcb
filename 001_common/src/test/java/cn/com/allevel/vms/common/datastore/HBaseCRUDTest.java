/*
 * Tests HBaseCRUD by writing GPS, alarm, warning, log and file rows and reading them back by time
 * range, area and row key. The gps helper fills every field with fixed values, and the row helpers
 * build DataValue cells in family "i" with a fixed timestamp. Results are compared through
 * toHBaseString, in list order. Row keys follow vehicle id + yyyyMMddHHmmss + suffix, except for
 * the area table, which builds its own key.
 */
package cn.com.allevel.vms.common.datastore;

import static org.junit.Assert.*;

import cn.com.allevel.vms.api.bean.DataValue;
import cn.com.allevel.vms.api.distributeddata.AlarmInfo;
import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.api.distributeddata.WarningInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * HBaseCRUD 对 stubs/hbase：写入后按时间段、区域读回，逐字段比较（toHBaseString 含全部 23 个字段）
 */
public class HBaseCRUDTest {
	/**
	 * Formats row-key times; every test date is 2015-03-02, built by t.
	 */
	static final SimpleDateFormat F = new SimpleDateFormat("yyyyMMddHHmmss");
	final HBaseCRUD crud = new HBaseCRUD();

	/**
	 * For example, t("083000") parses "20150302083000", 08:30:00 in the default time zone.
	 */
	static Date t(String hhmmss) throws Exception {
		return F.parse("20150302" + hhmmss);
	}

	/**
	 * Generic so AlarmInfo and WarningInfo come back as their own type for their extra setters;
	 * lon and lat are set slightly below elon and elat, for example 116.1 gives 116.094.
	 */
	static <T extends GPSInfo> T gps(T g, String vid, String hhmmss, double elon, double elat, double mileage, int areawarn) throws Exception {
		g.setVehicleID(vid);
		g.setgTime(t(hhmmss));
		g.setElon(elon);
		g.setElat(elat);
		g.setAlt(52.5);
		g.setSpeed(61.5f);
		g.setMileage(mileage);
		g.setElevation(3);
		g.setDirection(270);
		g.setUploadType(1);
		g.setAlarmTag(6);
		g.setVelstaType("v");
		g.setLon(elon - 0.006);
		g.setLat(elat - 0.001);
		g.setLocalInfo("l");
		g.setDistance(1.25);
		g.setFuel(33.5);
		g.setDriveSpeed(60f);
		g.setOverspeedValue(80);
		g.setAreawarnValue(areawarn);
		g.setDrivetimewarnValue(4);
		g.setgCode("g7");
		g.setTerminalType("t8");
		return g;
	}

	static DataValue row(String key, String qualifier, String value) {
		DataValue d = new DataValue();
		d.setRowKey(key);
		d.setFamilyKey("i");
		d.setQualifierKey(qualifier);
		d.setTimestaValue(1000L);
		d.setDataValue(value);
		return d;
	}

	/**
	 * For example, vehicle "1001" at 08:00:00 with an empty suffix gives the key
	 * "100120150302080000"; alarm and warning rows add a suffix such as "005".
	 */
	static DataValue row(GPSInfo g, String suffix) {
		return row(g.getVehicleID() + F.format(g.getgTime()) + suffix, "c", g.toHBaseString());
	}

	/**
	 * Compares by position, so the read-back order must match the expected order exactly.
	 */
	static void assertSame(List<? extends GPSInfo> expected, List<? extends GPSInfo> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).toHBaseString(), actual.get(i).toHBaseString());
		}
	}

	/** putData、putGPSData、putListData 写入，scanHistroyDate 按 [起, 止) 读回；putTestData、selectRow、里程 */
	@Test
	public void gpsHistory() throws Exception {
		GPSInfo g1 = gps(new GPSInfo(), "1001", "080000", 116.1, 39.9, 100, 0);
		GPSInfo g2 = gps(new GPSInfo(), "1001", "083000", 116.2, 39.8, 110.5, 0);
		GPSInfo g3 = gps(new GPSInfo(), "1001", "090000", 116.3, 39.7, 120, 0);
		GPSInfo g4 = gps(new GPSInfo(), "1001", "100000", 116.4, 39.6, 130, 0);
		crud.putData("D_GPSINFO", g1);
		// putData and putTestData are followed by flushCommits, while putGPSData and putListData
		// are read back here without it.
		HBaseCRUD.DataTable.flushCommits();
		crud.putGPSData("D_GPSINFO", g2);
		crud.putListData("D_GPSINFO", Arrays.asList(row(g3, ""), row(g4, "")));
		// The end time is exclusive: g4 at exactly 10:00:00 is left out, leaving g1, g2 and g3.
		assertSame(Arrays.asList(g1, g2, g3), crud.scanHistroyDate("1001", t("080000"), t("100000")));

		GPSInfo g = gps(new GPSInfo(), "1002", "080000", 116.1, 39.9, 100, 0);
		g.setAddress("河北省石家庄市");
		crud.putTestData("D_GPSINFO", g);
		HBaseCRUD.DataTable.flushCommits();
		// This key is vehicle 1002 at 08:00:00; putTestData wrote its address as the single i:c
		// cell.
		List<DataValue> cells = crud.selectRow("D_GPSINFO", "100220150302080000");
		assertEquals(1, cells.size());
		assertEquals("i", cells.get(0).getFamilyKey());
		assertEquals("c", cells.get(0).getQualifierKey());
		assertEquals("河北省石家庄市", cells.get(0).getDataValue());
		// A missing row gives an empty list, not null.
		assertEquals(Collections.emptyList(), crud.selectRow("D_GPSINFO", "100320150302080000"));

		crud.putMileage("1001", "1350.5");
		assertEquals("1350.5", crud.getMileage("1001"));
		assertNull(crud.getMileage("1003"));
	}

	/** 多个线程同时写入：每个点的行键取它自己的时间 */
	@Test
	public void concurrentPutsKeepTheirRowKeys() throws Exception {
		Thread[] threads = new Thread[4];
		final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		for (int n = 0; n < threads.length; n++) {
			final List<GPSInfo> points = new ArrayList<GPSInfo>();
			for (int i = 0; i < 500; i++) {
				// The time is built from the index; for example, i = 125 gives "080205". The 500
				// points run from 08:00:00 to 08:08:19, all inside [08:00, 09:00).
				points.add(gps(new GPSInfo(), "700" + n, String.format("08%02d%02d", i / 60, i % 60), 116.1, 39.9, i, 0));
			}
			// Each thread writes only its own vehicle's 500 points.
			threads[n] = new Thread(() -> {
				try {
					for (GPSInfo g : points) {
						crud.putGPSData("D_GPSINFO", g);
					}
				} catch (Throwable e) {
					// Throwables are gathered here, because an exception on another thread would
					// not fail the test.
					failures.add(e);
				}
			});
		}
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(Collections.emptyList(), failures);
		// Mileage equals the index i, so reading back 0..499 in order shows that each row kept the
		// time of its own point.
		for (int n = 0; n < threads.length; n++) {
			List<GPSInfo> back = crud.scanHistroyDate("700" + n, t("080000"), t("090000"));
			assertEquals(500, back.size());
			for (int i = 0; i < 500; i++) {
				assertEquals(i, back.get(i).getMileage(), 0);
			}
		}
	}

	/** 区域查询：行键区间内只留框内的点（经纬度过滤器与框的上限） */
	@Test
	public void areaQuery() throws Exception {
		GPSInfo in = gps(new GPSInfo(), "3001", "083000", 116.3, 39.9, 0, 0);
		GPSInfo[] out = { gps(new GPSInfo(), "3002", "091000", 116.8, 39.9, 0, 0), gps(new GPSInfo(), "3003", "091000", 115.5, 39.9, 0, 0),
				gps(new GPSInfo(), "3004", "092000", 116.3, 39.5, 0, 0), gps(new GPSInfo(), "3005", "092000", 116.3, 40.2, 0, 0),
				gps(new GPSInfo(), "3006", "110500", 116.3, 39.9, 0, 0) };
		for (GPSInfo g : Arrays.asList(in, out[0], out[1], out[2], out[3], out[4])) {
			// Area key: hour, whole longitude, latitude times 100 as an int, minutes and seconds,
			// then vehicle id, so the scan can narrow by the row-key range before filtering.
			String key = new SimpleDateFormat("yyyyMMddHH").format(g.getgTime()) + (int) g.getElon() + (int) (g.getElat() * 100)
					+ new SimpleDateFormat("mmss").format(g.getgTime()) + g.getVehicleID();
			crud.putListData("D_AREAQUERY", Arrays.asList(row(key, g.getVehicleID(), g.toHBaseString())));
		}
		// Only "in" is kept: out[0] and out[1] fall east and west of 116.0–116.5, out[2] and
		// out[3] fall south and north of 39.8–40.0, and out[4] at 11:05 is after the end time.
		assertSame(Arrays.asList(in), crud.scanAreaQuery(t("080000"), t("100000"), 116.0, 39.8, 116.5, 40.0));
	}

	/** 最后一点：时间段内最新的正常点（补传点不算）；当日里程为正常点的末减首 */
	@Test
	public void lastPointAndDayMileage() throws Exception {
		GPSInfo g1 = gps(new GPSInfo(), "2001", "080000", 116.1, 39.9, 100, 0);
		GPSInfo g2 = gps(new GPSInfo(), "2001", "081000", 116.2, 39.9, 130.5, 0);
		// g3 differs from the others only by areawarn value 1 and is not counted as a normal
		// point; g4 at 09:30 is outside the window, so g2 is the last point.
		GPSInfo g3 = gps(new GPSInfo(), "2001", "082000", 116.3, 39.9, 150, 1);
		GPSInfo g4 = gps(new GPSInfo(), "2001", "093000", 116.4, 39.9, 170, 0);
		crud.putListData("D_GPSINFO", Arrays.asList(row(g1, ""), row(g2, ""), row(g3, ""), row(g4, "")));
		assertEquals(g2.toHBaseString(), crud.getLastPoint("2001", t("070000"), t("090000")).toHBaseString());
		assertEquals(g2.toHBaseString(), crud.getLastPointByID("2001", t("070000"), t("090000")).toHBaseString());
		// Day mileage is g2 minus g1: 130.5 − 100 = 30.5.
		assertEquals(30.5, crud.getDayMileageByVid("2001", t("070000"), t("090000")), 1e-9);
		assertNull(crud.getLastPoint("2001", t("060000"), t("070000")));
		assertNull(crud.getLastPointByID("2001", t("060000"), t("070000")));
		// A window with no points gives null for the last point and −1.0 for mileage.
		assertEquals(-1.0, crud.getDayMileageByVid("2001", t("060000"), t("070000")), 0);
	}

	/** 报警、预警明细：第 10 个字段读回为报警类型、预警类型 */
	@Test
	public void alarmAndWarningHistory() throws Exception {
		AlarmInfo a = gps(new AlarmInfo(), "4001", "080000", 116.1, 39.9, 100, 0);
		a.setAlarmType("05");
		AlarmInfo a2 = gps(new AlarmInfo(), "4001", "120000", 116.1, 39.9, 100, 0);
		a2.setAlarmType("01");
		// The suffixes follow the alarm type; a2 at 12:00 is outside [08:00, 09:00), so only a
		// comes back.
		crud.putListData("D_ALARMDETAIL", Arrays.asList(row(a, "005"), row(a2, "001")));
		List<AlarmInfo> alarms = crud.scanAlarmHistroyDate("4001", t("080000"), t("090000"));
		assertSame(Arrays.asList(a), alarms);
		assertEquals("05", alarms.get(0).getAlarmType());

		// 08:59:59 is the last second before the exclusive 09:00:00 end, so the warning is
		// included.
		WarningInfo w = gps(new WarningInfo(), "4001", "085959", 116.1, 39.9, 100, 0);
		w.setWarnType("12");
		crud.putListData("D_WARNINGDETAIL", Arrays.asList(row(w, "012")));
		List<WarningInfo> warnings = crud.scanWarnHistroyDate("4001", t("080000"), t("090000"));
		assertSame(Arrays.asList(w), warnings);
		assertEquals("12", warnings.get(0).getWarnType());
	}

	/** deleteRow 删一行；deleteOldData 删 D_LOG 中机构的 [起, 止) 行 */
	@Test
	public void delete() throws Exception {
		crud.putListData("D_GPSINFO", Arrays.asList(row("500120150302080000", "c", "x")));
		crud.deleteRow("D_GPSINFO", "500120150302080000");
		assertEquals(0, crud.selectRow("D_GPSINFO", "500120150302080000").size());

		crud.putListData("D_LOG", Arrays.asList(row("org120150302070000", "c", "a"), row("org120150302080000", "c", "b"),
				row("org120150302090000", "c", "c"), row("org220150302080000", "c", "d")));
		// org1's 07:00 and 08:00 rows go; its 09:00 row sits on the exclusive end and stays, and
		// org2 is not touched.
		crud.deleteOldData("org1", t("070000"), t("090000"));
		assertEquals(0, crud.selectRow("D_LOG", "org120150302070000").size());
		assertEquals(0, crud.selectRow("D_LOG", "org120150302080000").size());
		assertEquals(1, crud.selectRow("D_LOG", "org120150302090000").size());
		assertEquals(1, crud.selectRow("D_LOG", "org220150302080000").size());
	}

	/** 文件存取；scanHistroyDateWriteFile 写到 vms.hdata.dir 指的目录 */
	@Test
	public void fileStoreAndLoad() throws Exception {
		byte[] data = { 0, 1, (byte) 0xff, 0x5b };
		// The bytes include 0 and 0xff to show that binary content round-trips byte for byte.
		assertEquals(1, crud.loadFileToHBase("a.bin", data));
		assertArrayEquals(data, crud.findFileFromHBase("a.bin"));
		assertNull(crud.findFileFromHBase("b.bin"));

		GPSInfo g1 = gps(new GPSInfo(), "6001", "080000", 116.1, 39.9, 100, 0);
		GPSInfo g2 = gps(new GPSInfo(), "6001", "090000", 116.2, 39.9, 110, 0);
		crud.putListData("D_GPSINFO", Arrays.asList(row(g1, ""), row(g2, "")));
		File dir = Files.createTempDirectory("hdata").toFile();
		// The directory needs a trailing slash; the method returns an empty list and writes
		// <vid>.txt with one line per point, each ending in a newline.
		System.setProperty("vms.hdata.dir", dir.getPath() + "/");
		assertEquals(0, crud.scanHistroyDateWriteFile("6001", t("080000"), t("100000")).size());
		File f = new File(dir, "6001.txt");
		assertEquals(g1.toHBaseString() + "\n" + g2.toHBaseString() + "\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		f.delete();
		dir.delete();
	}
}
