/*
 * Starts the stubs from stubs.properties and then the T809 server from its main, once for all
 * tests. It seeds the web caches so vehicle 10001 belongs to upper platform 7, and then acts as a
 * lower platform over a TCP socket on port 9809. Tests send packed frames and check what the
 * server produces: replies read from the socket, messages taken off bus connects such as
 * "data_store", "alarm_store" and "sendToAlarmServer", and entries in web caches. The analysis,
 * the stubs, the bus and the server's caches are shared by all tests, so a message a test leaves
 * on a bus connect is seen by the next test that reads that connect. Most tests first wait for the
 * web side to push vehicles.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.allevel.vms.api.alarm.PushGPSDataRequest;
import cn.com.allevel.vms.api.distributeddata.AlarmInfo;
import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.exception.NoSocketException;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.messagebus.MessageConnect;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.util.Color;
import cn.com.allevel.vms.common.web.WebCache;
import cn.com.allevel.vms.common.web.WebCacheFactory;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_ProtocolAnalysis;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1001;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1002;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1003;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1005;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1202;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1203;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1501;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9501;
import cn.com.allevel.vms.stubs.StubsMain;

import com.cnpc.vms.coherence.entity.DCommandInfo;
import com.cnpc.vms.coherence.entity.DOnOffLineInfo;
import com.cnpc.vms.coherence.entity.DTerminalCommandResponse;
import com.cnpc.vms.coherence.entity.GpsInfoFromTerminal;
import com.cnpc.vms.coherence.entity.SUpPlateformConfig;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server started from its main with config/T809, the stubs' ZooKeeper and peers in the same JVM,
 * and a lower platform on a socket.
 */
public class T809_ServerTest {

	/**
	 * Built without encrypt factors, so the frames it packs are plain; it both packs outgoing
	 * frames and decodes the server's replies.
	 */
	static final T809_ProtocolAnalysis analysis = new T809_ProtocolAnalysis();
	/**
	 * Kept in a field so tests can read what the stubs received, such as stubs.dataForward.last.
	 */
	static StubsMain stubs = new StubsMain();
	static final BusManager bus = BusManager.getBusInstance();

	@BeforeClass
	public static void start() throws Exception {
		// Dubbo registers no 127.x address; the host name resolves to 127.0.0.1
		System.setProperty("DUBBO_IP_TO_BIND", InetAddress.getLocalHost().getHostName());
		System.setProperty("DUBBO_IP_TO_REGISTRY", InetAddress.getLocalHost().getHostName());
		// All system properties are set before stubs.start and T809_Server.main run.
		System.setProperty("LOG_DIR", "T809_test");
		Properties settings = new Properties();
		// The path is relative, so the tests must run from a directory one level below config.
		settings.load(new FileInputStream("../config/stubs/stubs.properties"));
		stubs.start(settings);
		T809_Server.main(new String[] { "../config/T809/", "server.xml" });
		// 10001 is bound to upper platform 7, whose circle list the web side keeps (read at the first position)
		SUpPlateformConfig platform = new SUpPlateformConfig();
		platform.setVehicleIdList(new HashSet<Integer>(Arrays.asList(10001)));
		WebCacheFactory.getCache("vms_wy_cahce_upperlist").put(7, platform);
		WebCacheFactory.getCache("vms_et_cahce_circlelist").put("circleList", new HashSet<String>(Arrays.asList("7")));
	}

	static Socket connect() throws Exception {
		Socket socket = new Socket("127.0.0.1", 9809);
		// A reply that never comes fails the read after 10 s instead of hanging the test.
		socket.setSoTimeout(10000);
		return socket;
	}

	/**
	 * Only the message ID is set in the header; serial number, centre ID and the other header
	 * fields keep their defaults.
	 */
	static <B extends IMessageBody> byte[] frame(B body) {
		T809_MessageHeader header = new T809_MessageHeader();
		header.setMessageID(body.getMessageID());
		return analysis.pack(new CommonMessage<B>(body.getMessageID(), header, body));
	}

	/** writes the parts one by one and decodes the reply */
	static IMessage<?> exchange(Socket socket, byte[]... parts) throws Exception {
		for (byte[] part : parts) {
			socket.getOutputStream().write(part);
			socket.getOutputStream().flush();
			// The pause lets each part reach the server on its own, so a frame split across parts
			// tests reassembly.
			Thread.sleep(100);
		}
		byte[] reply = new byte[1024];
		// A single read of at most 1024 bytes: the whole reply is expected to arrive in it.
		int length = socket.getInputStream().read(reply);
		return analysis.unpack(Arrays.copyOf(reply, length));
	}

	static T809_0x1001 login(String password) {
		T809_0x1001 login = new T809_0x1001();
		login.setUserID(10000000);
		login.setPASSWORD(password);
		login.setDOWN_LINK_IP("127.0.0.1");
		login.setDOWN_LINK_PORT((short) 9810);
		return login;
	}

	/** the web side pushes the vehicles once the server's IWebUpdate provider is exported (60 s after the start) */
	static void awaitVehicles() throws Exception {
		// Polls for up to 1200 × 100 ms = 120 s and returns quietly on timeout; a vehicle that
		// never arrives shows up as a failed assertion later.
		for (int i = 0; i < 1200 && !LocalCacheManager.getCache("_relation").containsKey("京A12345"); i++) {
			Thread.sleep(100);
		}
	}

	static T809_0x1202 position(String plate, long time, double lon, double lat, int alarm) {
		T809_0x1202 body = new T809_0x1202();
		body.setVEHICLE_NO(plate);
		body.setVEHICLE_COLOR((byte) 2);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Date bytes are day, month (Calendar months start at 0, hence + 1), and the year as two
		// bytes, high then low; 2015 gives 0x07, 0xdf.
		body.setDate(new byte[] { (byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) (c.get(Calendar.YEAR) >> 8), (byte) c.get(Calendar.YEAR) });
		body.setTime(new byte[] { (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });
		// Degrees × 1e6 rounded, e.g. 115.4646 → 115464600, the value checked later in
		// forwarded[5].
		body.setLon((int) Math.round(lon * 1e6));
		body.setLat((int) Math.round(lat * 1e6));
		body.setVec1((short) 60);
		body.setDirection((short) 90);
		body.setState(3);
		body.setAlarm(alarm);
		return body;
	}

	/** the next message on a bus connect of the server */
	static Object next(String connect) throws Exception {
		MessageConnect messages = bus.getMessageConnect(connect);
		// Waits up to 100 × 100 ms = 10 s; the assertion names the connect when nothing came.
		for (int i = 0; i < 100 && messages.getMessageSize() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(connect, messages.getMessageSize() > 0);
		return messages.receiveMessage();
	}

	@Test
	public void positions() throws Exception {
		awaitVehicles();
		// Rounded down to the hour and moved back one hour, e.g. 10:37 gives 09:00, so every
		// point, including the one at t0 + 180 s, lies in the past.
		long t0 = System.currentTimeMillis() / 3600000 * 3600000 - 3600000;
		try (Socket socket = connect()) {
			OutputStream out = socket.getOutputStream();
			out.write(frame(position("冀JE3810", t0, 115.4646, 38.8739, 0)));
			GPSInfo first = (GPSInfo) next("data_store");
			assertEquals("10001", first.getVehicleID());
			assertEquals(0, first.getMileage(), 0);
			// The stored Elon and Elat must differ from the sent coordinates, and the address must
			// be resolved to 保定.
			assertTrue(Math.abs(first.getElon() - 115.4646) > 0.001 && Math.abs(first.getElat() - 38.8739) > 0.0001);
			assertTrue(first.getAddress(), first.getAddress().contains("保定"));
			// The first position also marks vehicle 10001 online (flag 1) in mapOnOffLine.
			assertEquals(1, ((DOnOffLineInfo) WebCacheFactory.getCache("mapOnOffLine").get(10001)).getFlag());
			String[] forwarded = stubs.dataForward.last.get(10001);
			assertEquals("冀JE3810", forwarded[0]);
			assertEquals(Color.conColor("3"), forwarded[1]);
			assertEquals("115464600", forwarded[5]);

			// about 0.9 km a minute later: accepted, the mileage grows, day mileage from the day baseline 0, oil 0.1 per km
			out.write(frame(position("冀JE3810", t0 + 60000, 115.4746, 38.8739, 0)));
			GPSInfo second = (GPSInfo) next("data_store");
			assertEquals(0, second.getAreawarnValue());
			// 0.01° of longitude at latitude 38.87° is about 0.01 × 111.32 × cos(38.87°) ≈ 0.87
			// km.
			assertEquals(0.87, second.getMileage(), 0.02);
			assertEquals(second.getMileage(), second.getDayMileage(), 1e-9);
			assertTrue(next("sendToAlarmServer") instanceof PushGPSDataRequest);

			// 43 km in the next minute is beyond 180 km/h: drift, the mileage stays
			out.write(frame(position("冀JE3810", t0 + 120000, 115.9746, 38.8739, 0)));
			GPSInfo drift = (GPSInfo) next("data_store");
			// Area warn value 1 marks the point as drift.
			assertEquals(1, drift.getAreawarnValue());
			assertEquals(second.getMileage(), drift.getMileage(), 0);

			// older than the last kept point: replenished, no mileage
			out.write(frame(position("冀JE3810", t0 - 600000, 115.4646, 38.8739, 0)));
			GPSInfo replenished = (GPSInfo) next("data_store");
			// Area warn value 2 marks a point older than the last kept one.
			assertEquals(2, replenished.getAreawarnValue());
			assertEquals(0, replenished.getMileage(), 0);

			// alarm bit 0 gives an alarm record of type "00"
			out.write(frame(position("冀JE3810", t0 + 180000, 115.4756, 38.8739, 1)));
			assertEquals("00", ((AlarmInfo) next("alarm_store")).getAlarmType());
			// The alarm point also goes to data_store; it is taken off so it cannot leak into
			// another test's next("data_store").
			next("data_store");
		}
	}

	@Test
	public void replenishedPositions() throws Exception {
		awaitVehicles();
		// Rounded to whole seconds because the frame carries only seconds, and gTime is compared
		// to the exact milliseconds below.
		long t0 = System.currentTimeMillis() / 1000 * 1000 - 600000;
		T809_0x1203 body = new T809_0x1203();
		List<String[]> points = new ArrayList<String[]>();
		for (int i = 0; i < 2; i++) {
			// Each row holds plate, color, encrypt flag, date as ddMMyyyy, time as HHmmss,
			// longitude and latitude in degrees × 1e6, then the remaining position fields;
			// longitudes 120150000 and 120160000 give 120.15 and 120.16.
			points.add(new String[] { "浙B5F221", "2", "0", new SimpleDateFormat("ddMMyyyy").format(t0 + i * 30000),
					new SimpleDateFormat("HHmmss").format(t0 + i * 30000), String.valueOf(120150000 + i * 10000), "30270000",
					"60", "0", "0", "90", "0", "3", "0" });
		}
		body.setGPSInfo(points);
		try (Socket socket = connect()) {
			socket.getOutputStream().write(frame(body));
			for (int i = 0; i < 2; i++) {
				GPSInfo point = (GPSInfo) next("data_store");
				assertEquals("10003", point.getVehicleID());
				assertEquals(t0 + i * 30000, point.getgTime().getTime());
				assertEquals(120.15 + i * 0.01, point.getLon(), 1e-9);
			}
		}
	}

	/**
	 * Builds the map the test puts on the "sendtoComponent" connect; a null messageID is used for
	 * the position query below.
	 */
	static Map<String, Object> command(String vid, Integer messageID, DCommandInfo commandInfo, String... params) {
		Map<String, Object> command = new HashMap<String, Object>();
		command.put("vid", vid);
		command.put("messageID", messageID);
		command.put("commandInfo", commandInfo);
		command.put("params", params);
		return command;
	}

	static DCommandInfo commandInfo(int cmdID, long seqID) {
		DCommandInfo info = new DCommandInfo();
		info.setVehicleId("10002");
		info.setCmdID(cmdID);
		info.setSeqID(seqID);
		return info;
	}

	static DTerminalCommandResponse answer(String seqID, int seconds) throws Exception {
		WebCache answers = WebCacheFactory.getCache("mapCommandResponse");
		// Polls mapCommandResponse for up to seconds × 10 × 100 ms; with seconds 0 it reads the
		// cache only once.
		for (int i = 0; i < seconds * 10 && answers.get(seqID) == null; i++) {
			Thread.sleep(100);
		}
		return (DTerminalCommandResponse) answers.get(seqID);
	}

	@Test
	public void commands() throws Exception {
		final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
		// Collects every throwable logged by T809_ProtocolHandler, which is how the failure of a
		// command for a vehicle without a socket is observed.
		Logger.getLogger(T809_ProtocolHandler.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getThrowableInformation() != null) {
					failures.add(event.getThrowableInformation().getThrowable());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		awaitVehicles();
		MessageConnect commands = bus.getMessageConnect("sendtoComponent");
		try (Socket socket = connect()) {
			// the platform's first position binds vehicle 10002 to this connection
			socket.getOutputStream().write(frame(position("京A12345", System.currentTimeMillis() / 1000 * 1000 - 7200000, 116.4, 39.9, 0)));
			// Waits up to 10 s for vehicle 10002 to be bound to this socket before commands are
			// sent to it.
			for (int i = 0; i < 100 && !LocalCacheManager.getCache("vidSocketKeyCache").containsKey("10002"); i++) {
				Thread.sleep(100);
			}

			// The position itself lands on data_store and is taken off here.
			next("data_store");
			String[] listen = { "VEHICLE_NO=京A12345", "VEHICLE_COLOR=1", "Monitor_Tel=13900000000" };
			commands.sendMessage(command("10002", 0x9501, commandInfo(0x9501, 7), listen));
			// With no parts to write, exchange just reads the command frame the server sent to the
			// platform.
			IMessage<?> sent = exchange(socket);
			assertEquals("京A12345", ((T809_0x9501) sent.getMessageBody()).getVEHICLE_NO().trim());
			assertEquals("13900000000", ((T809_0x9501) sent.getMessageBody()).getMonitor_Tel().trim());
			// the platform answers the listen command: its answer is written and its timeout cancelled
			T809_0x1501 ack = new T809_0x1501();
			ack.setVEHICLE_NO("京A12345");
			ack.setVEHICLE_COLOR((byte) 1);
			socket.getOutputStream().write(frame(ack));
			assertEquals(0, answer("7", 10).getResult());
			// This command (seqID 9) is never answered, so it is the one expected to time out
			// below.
			commands.sendMessage(command("10002", 0x9501, commandInfo(0x9501, 9), listen));

			// Vehicle 99999 has no bound socket, so sending to it has to fail with
			// NoSocketException.
			commands.sendMessage(command("99999", 0x9501, null, listen));
			for (int i = 0; i < 100 && failures.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertTrue(failures.get(0) instanceof NoSocketException);

			// a position query is answered from the last position cache at once
			GpsInfoFromTerminal last = new GpsInfoFromTerminal();
			last.setLatitude(39.9);
			last.setLongitude(116.4);
			WebCacheFactory.getCache("mapVehicle2Lastlocation").put(10002, last);
			commands.sendMessage(command("10002", null, commandInfo(1, 8)));
			assertTrue(answer("8", 10).getContent().startsWith("39.9,116.4,0.0,0.0,0,"));
			// a vehicle without a last position is answered at once with result 1
			DCommandInfo unknown = commandInfo(1, 10);
			unknown.setVehicleId("10009");
			commands.sendMessage(command("10009", null, unknown));
			// Result 1 is the answer for vehicle 10009, which has no last position.
			assertEquals(1, answer("10", 10).getResult());

			// the unanswered command times out (40 s, checked every 20 s); the answered ones do not
			assertEquals(1, answer("9", 70).getResult());
			assertEquals(0, answer("7", 0).getResult());
			assertEquals(0, answer("8", 0).getResult());
		}
	}

	@Test
	public void loginHeartbeatLogout() throws Exception {
		try (Socket socket = connect()) {
			IMessage<?> reply = exchange(socket, frame(login("10000000")));
			assertEquals(0x1002, reply.getMessageID());
			assertEquals(0, ((T809_0x1002) reply.getMessageBody()).getRESUL());

			byte[] heartbeat = frame(new T809_0x1005());
			// The heartbeat is split after byte 10 across two writes, so the 0x1006 reply shows
			// the server joined the parts.
			assertEquals(0x1006, exchange(socket, Arrays.copyOf(heartbeat, 10),
					Arrays.copyOfRange(heartbeat, 10, heartbeat.length)).getMessageID());

			T809_0x1003 logout = new T809_0x1003();
			logout.setUSERID(10000000);
			logout.setPASSWORD("10000000");
			assertEquals(0x1004, exchange(socket, frame(logout)).getMessageID());
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try (Socket socket = connect()) {
			// A login with a wrong password is answered with result 4.
			assertEquals(4, ((T809_0x1002) exchange(socket, frame(login("wrong"))).getMessageBody()).getRESUL());
		}
	}
}
