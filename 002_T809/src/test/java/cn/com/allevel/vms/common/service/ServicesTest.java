package cn.com.allevel.vms.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.allevel.vms.api.TransferData;
import cn.com.allevel.vms.api.reverseaddress.IReverseAddressService;
import cn.com.allevel.vms.api.webinteraction.IWebUpdate;
import cn.com.allevel.vms.api.webinteraction.SynData;
import cn.com.allevel.vms.common.cache.LocalCache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.service.dubbo.ConsumerConfig;
import cn.com.allevel.vms.common.service.dubbo.DubboProvider;
import cn.com.allevel.vms.common.service.dubbo.DubboServiceManager;
import cn.com.allevel.vms.common.service.dubbo.ServiceCallbackLoadBalance;
import cn.com.allevel.vms.common.util.AlarmFlagManager;
import cn.com.allevel.vms.common.web.WebCache;
import cn.com.allevel.vms.common.web.WebCacheFactory;
import cn.com.allevel.vms.stubs.StubsMain;

import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.cluster.LoadBalance;
import com.cnpc.vms.coherence.entity.DOnOffLineInfo;
import com.cnpc.vms.coherence.entity.GpsInfoFromTerminal;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cache sync with the web side and services across processes. This JVM is the server
 * (DubboServiceManager with services-dubbo.xml); the stubs (the real ZooKeeper and the web side) run
 * in a child JVM; the other server is an IWebUpdate provider exported here with a ZooKeeper session
 * of its own under /T809_monitor.
 */
public class ServicesTest {
	/**
	 * Must match zk.port written to stubs.properties below.
	 */
	static final String ZK = "127.0.0.1:21813";
	static Process stubs;
	static Path zkData;
	static DubboProvider provider;
	static boolean exportedAtInit;
	/** "ip:port" of this server's provider and of the other server's */
	static String own, peer;
	static Queue<String> peerGot = new ConcurrentLinkedQueue<String>();

	static class Peer implements IWebUpdate {
		public void updateData(TransferData data) {
			// the web side also pushes vehicles.csv here
			if ("lb_test".equals(((SynData) data).getTopic())) {
				peerGot.add(data.getId());
			}
		}
	}

	static boolean listening(int port) {
		// A port counts as ready as soon as a TCP connect succeeds.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static ZooKeeper zk() throws Exception {
		// 10 s session timeout with a no-op watcher; tests call getChildren with watch=false.
		return new ZooKeeper(ZK, 10000, e -> {
		});
	}

	static SynData syn(String topic, String key, Object data, String type) {
		SynData s = new SynData();
		s.setId(key);
		s.setTopic(topic);
		s.setKey(key);
		s.setData(data);
		s.setType(type);
		return s;
	}

	@BeforeClass
	public static void start() throws Exception {
		// Dubbo registers no 127.x address; the host name resolves to 127.0.0.1
		String host = InetAddress.getLocalHost().getHostName();
		// Set before any Dubbo config is built; the child JVM gets the same values through -D.
		System.setProperty("DUBBO_IP_TO_BIND", host);
		System.setProperty("DUBBO_IP_TO_REGISTRY", host);
		zkData = Files.createTempDirectory("zk");
		File settings = new File(zkData.toFile(), "stubs.properties");
		// The stubs use ZooKeeper 21813 and Dubbo 20893. This server's provider uses 20894 (see
		// own) and the peer uses 20895, so all four must differ.
		Files.write(settings.toPath(), ("zk.port=21813\nzk.dataDir=" + zkData + "\ndubbo.port=20893\n"
				+ "web.data=../config/stubs/vehicles.csv\n").getBytes());
		stubs = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.math=ALL-UNNAMED",
				"-Ddubbo.application.qos.enable=false", "-DDUBBO_IP_TO_BIND=" + host, "-DDUBBO_IP_TO_REGISTRY=" + host,
				"-cp", System.getProperty("java.class.path"), StubsMain.class.getName(), settings.getPath())
				.inheritIO().start();
		// Waits at most 300 × 100 ms = 30 s for the stubs' Dubbo port.
		for (int i = 0; i < 300 && !listening(20893); i++) {
			Thread.sleep(100);
		}
		DubboServiceManager dubbo = new DubboServiceManager();
		dubbo.init(new String[] { new File(ServicesTest.class.getResource("/services-dubbo.xml").toURI()).getPath() });
		provider = (DubboProvider) dubbo.getProvider("webUpdate");
		// Captured straight after init so dubboServiceManagerFromXml can show that export is
		// delayed.
		exportedAtInit = provider.getConfig().getService().isExported();

		ServiceConfig<IWebUpdate> other = new ServiceConfig<IWebUpdate>();
		other.setApplication(new ApplicationConfig("services-test-peer"));
		other.setRegistry(new RegistryConfig("zookeeper://" + ZK));
		// A separate registry cache file keeps the peer's registrations apart from this server's.
		other.getRegistry().setFile("../tmp/.dubbo-services-test-peer");
		other.setProtocol(new ProtocolConfig("dubbo", 20895));
		other.setInterface(IWebUpdate.class);
		other.setRef(new Peer());
		other.export();
		String ip = InetAddress.getByName(host).getHostAddress();
		own = ip + ":20894";
		peer = ip + ":20895";

		// the code's own 60 s delay, then the export registers the server; the web side then pushes
		// vehicles.csv to it
		for (int i = 0; i < 900 && LocalCacheManager.getCache("_vehicle").get("10003") == null; i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// Dubbo is shut down while the stubs' ZooKeeper is still running.
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
		stubs.destroy();
		stubs.waitFor(30, TimeUnit.SECONDS);
		// Reverse order deletes files before the directories that hold them.
		Files.walk(zkData).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}

	/** consumers reach the stubs process, the provider is exported after the delay, the extension is loaded */
	@Test
	public void dubboServiceManagerFromXml() throws Exception {
		assertEquals("河北省保定市", ((IReverseAddressService) DubboServiceManager.getInstence()
				.getConsumer("reverseAddressService")).reverseAddress(116.093963, 38.672378));
		assertFalse(exportedAtInit);
		assertTrue(provider.getConfig().getService().isExported());
		// the web side (stubs process) called the provider with the records of vehicles.csv
		assertEquals("浙B5F221", ((String[]) LocalCacheManager.getCache("_vehicle").get("10003"))[1]);
		assertTrue(ExtensionLoader.getExtensionLoader(LoadBalance.class)
				.getExtension("servicecallback") instanceof ServiceCallbackLoadBalance);
		// the consumer's own methods are the local consumer's; a failed remote call throws
		assertTrue(DubboServiceManager.getInstence().getConsumer("reverseAddressService").getConfig() instanceof ConsumerConfig);
		try {
			((IReverseAddressService) DubboServiceManager.getInstence().getConsumer("noProvider")).reverseAddress(116.093963, 38.672378);
			fail();
		} catch (RpcException e) {
		}
	}

	@Test
	public void cacheSync() throws Exception {
		WebCache web = WebCacheFactory.getCache("sync_test");
		web.put(20031, "a");
		assertEquals("a", web.get(20031));
		assertNull(web.get(20032));

		IWebUpdate update = (IWebUpdate) provider.getImpl();
		LocalCache local = LocalCacheManager.getCache("sync_test");
		update.updateData(syn("sync_test", "k", "1", "INSERT"));
		assertEquals("1", local.get("k"));
		update.updateData(syn("sync_test", "k", "2", "UPDATE"));
		assertEquals("2", local.get("k"));
		update.updateData(syn("sync_test", "k", "3", "MERGE"));
		// MERGE leaves the value at "2".
		assertEquals("2", local.get("k"));
		update.updateData(syn("sync_test", "k", null, "DELETE"));
		assertFalse(local.containsKey("k"));

		// alarm flags: the local cache first, else the web cache
		WebCacheFactory.getCache("vms_et_cahce_alarmFlag").put(20033, ",3,");
		assertEquals(",3,", AlarmFlagManager.getAlarmFlag("20033"));
		update.updateData(syn("vms_et_cahce_alarmFlag", "20033", ",3,5,", "UPDATE"));
		assertEquals(",3,5,", AlarmFlagManager.getAlarmFlag("20033"));
		// A vehicle with no flags yields the empty string, not null.
		assertEquals("", AlarmFlagManager.getAlarmFlag("20034"));
	}

	/** an update for a vehicle registered to a server goes to that server; any other to a random one */
	@Test
	public void callbackLoadBalance() throws Exception {
		WebCache register = WebCacheFactory.getCache("vms_et_cahce_register");
		register.put("T809_20011", peer);
		register.put("T809_20012", own);
		IWebUpdate update = (IWebUpdate) DubboServiceManager.getInstence().getConsumer("webUpdateCallback");
		LocalCache local = LocalCacheManager.getCache("lb_test");
		update.updateData(syn("lb_test", "20011", "x", "INSERT"));
		update.updateData(syn("lb_test", "20012", "x", "INSERT"));
		// Only 20011 reached the peer; 20012 stayed local.
		assertEquals(Arrays.asList("20011"), Arrays.asList(peerGot.toArray()));
		assertEquals(new HashSet<Object>(Arrays.asList("20012")), local.keySet());

		for (int i = 0; i < 20; i++) {
			update.updateData(syn("lb_test", String.valueOf(20100 + i), "x", "INSERT"));
		}
		// 2 + 20 = 22 updates, each delivered to exactly one side; more than one on each side
		// shows that unregistered keys are spread.
		assertEquals(22, peerGot.size() + local.size());
		assertTrue(peerGot.size() > 1 && local.size() > 1);

		// a registration naming a server that is gone: a random one
		register.put("T809_20013", peer.split(":")[0] + ":20899");
		update.updateData(syn("lb_test", "20013", "x", "INSERT"));
		assertTrue(peerGot.contains("20013") || local.containsKey("20013"));
	}

	@Test
	public void callbackRegisterAndAliveListener() throws Exception {
		ZooKeeper zk = zk();
		// the provider registered itself after its export
		assertEquals(Arrays.asList(own), zk.getChildren("/T809_monitor", false));
		// a vehicle coming online is registered to it
		ServiceCallbackRegister.getInstance().regeister("20021");
		WebCache register = WebCacheFactory.getCache("vms_et_cahce_register");
		assertEquals(own, register.get("T809_20021"));

		// the other server, with an online vehicle, registered under the monitor node
		ZooKeeper other = zk();
		// Ephemeral, so closing this session deletes the node and triggers the alive listener.
		other.create("/T809_monitor/" + peer, null, Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
		register.put("T809_20022", peer);
		DOnOffLineInfo online = new DOnOffLineInfo();
		online.setVehicleId(20022);
		online.setFlag(1);
		WebCache onOff = WebCacheFactory.getCache("mapOnOffLine");
		onOff.put(20022, online);
		// Waits at most 10 s for the listener to see the peer.
		for (int i = 0; i < 100 && !ServiceAliveListener.getInstance().servceList.contains(peer); i++) {
			Thread.sleep(100);
		}
		// its session ends: its vehicles go offline in the web caches, this server's stay
		other.close();
		for (int i = 0; i < 100 && ((DOnOffLineInfo) onOff.get(20022)).getFlag() == 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, ((DOnOffLineInfo) onOff.get(20022)).getFlag());
		assertEquals("离线",
				((GpsInfoFromTerminal) WebCacheFactory.getCache("mapVehicle2Lastlocation").get(20022)).getStatus());
		// 20021 was never put into mapOnOffLine, so nothing was written for it.
		assertNull(onOff.get(20021));
		zk.close();
	}

	@Test
	public void serviceSelector() throws Exception {
		ServiceSelector a = new ServiceSelector(ZK, "selector_test");
		ServiceSelector b = new ServiceSelector(ZK, "selector_test");
		ZooKeeper zk = zk();
		// Two selectors on the same path produce the children "1" and "2".
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")),
				new HashSet<String>(zk.getChildren("/selector_test", false)));
		// a learns of b's child through its watcher
		for (int i = 0; i < 100 && a.isNext(0) == a.isNext(1); i++) {
			Thread.sleep(100);
		}
		for (int id = 0; id < 6; id++) {
			// Each id goes to exactly one selector, and consecutive ids alternate between them.
			assertTrue(a.isNext(id) != b.isNext(id));
			assertTrue(a.isNext(id) != a.isNext(id + 1));
		}
		zk.close();
	}

	/** the node to clear and its ZooKeeper come from the arguments */
	@Test
	public void callbackRegisterMain() throws Exception {
		ZooKeeper zk = zk();
		zk.create("/main_test", null, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		zk.create("/main_test/a", null, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		zk.create("/main_test/b", null, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		ServiceCallbackRegister.main(new String[] { ZK, "/main_test" });
		// The children are removed but /main_test itself remains, since getChildren does not
		// throw.
		assertEquals(0, zk.getChildren("/main_test", false).size());
		zk.close();
	}
}
