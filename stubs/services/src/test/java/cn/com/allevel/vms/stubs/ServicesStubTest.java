package cn.com.allevel.vms.stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.allevel.vms.api.dataforward.IDataForwardService;
import cn.com.allevel.vms.api.dataforward.T_Command;
import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.api.reverseaddress.IReverseAddressService;
import cn.com.allevel.vms.api.trigger.ITriggerService;
import cn.com.allevel.vms.api.webinteraction.IWebUpdate;
import cn.com.allevel.vms.api.webinteraction.IWebinteraction;
import cn.com.allevel.vms.api.webinteraction.SynData;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.service.dubbo.DubboServiceManager;
import cn.com.allevel.vms.common.util.RealGPSTo809Util;
import cn.com.allevel.vms.common.web.UpdateDataImpl;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

/** Runs with bin/ as working directory (surefire setting), like the stubs and the server. */
public class ServicesStubTest {

	private static SynData syn(String topic, Object key, Object data) {
		SynData s = new SynData();
		s.setTopic(topic);
		s.setKey(key);
		s.setData(data);
		return s;
	}

	@Test
	public void providersAnswerFromInputThroughZooKeeper() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("zk.port", "21811");
		Path zkData = Files.createTempDirectory("zk");
		settings.setProperty("zk.dataDir", zkData.toString());
		settings.setProperty("dubbo.port", "20891");
		settings.setProperty("web.data", "../config/stubs/vehicles.csv");
		System.setProperty("dubbo.service.shutdown.wait", "100");
		// Dubbo registers no 127.x address; the host name resolves to 127.0.0.1
		System.setProperty("DUBBO_IP_TO_BIND", InetAddress.getLocalHost().getHostName());
		System.setProperty("DUBBO_IP_TO_REGISTRY", InetAddress.getLocalHost().getHostName());
		StubsMain stubs = new StubsMain();
		stubs.start(settings);
		try {
			// the server side's IWebUpdate, which the web stand-in fills from vehicles.csv
			ServiceConfig<IWebUpdate> update = new ServiceConfig<IWebUpdate>();
			update.setApplication(new ApplicationConfig("stubs-test-server"));
			update.setRegistry(new RegistryConfig("zookeeper://127.0.0.1:21811"));
			update.setProtocol(new ProtocolConfig("dubbo", 20892));
			update.setInterface(IWebUpdate.class);
			update.setRef(new UpdateDataImpl());
			update.export();

			DubboServiceManager dubbo = new DubboServiceManager();
			dubbo.init(new String[] { new File(getClass().getResource("/stubs-dubbo.xml").toURI()).getPath() });

			IWebinteraction web = (IWebinteraction) dubbo.getConsumer("webinteraction");
			web.pushFromServerToWeb(syn("mapOnOffLine", 10001, "online"));
			assertEquals("online", ((SynData) web.pullFromWebToServer(syn("mapOnOffLine", 10001, null))).getData());
			String reg = "vms_et_cahce_register";
			web.pushFromServerToWeb(syn(reg, "T809_10001", "127.0.0.1:20885"));
			web.pushFromServerToWeb(syn(reg, "T809_10002", "127.0.0.1:20886"));
			assertEquals(Arrays.asList("T809_10001"),
					((SynData) web.pullFromWebToServer(syn(reg, "getServiceDiedIds|127.0.0.1:20885", null))).getData());

			IReverseAddressService address = (IReverseAddressService) dubbo.getConsumer("reverseAddressService");
			assertEquals("河北省石家庄市", address.reverseAddress(114.6, 38.1));
			assertEquals("河北省保定市", address.reverseAddress(116.093963, 38.672378));

			ITriggerService trigger = (ITriggerService) dubbo.getConsumer("trigger");
			assertEquals(0, trigger.computeDayMileAge("10001", 100.5), 1e-9);
			assertEquals(20.25, trigger.computeDayMileAge("10001", 120.75), 1e-9);
			trigger.putTerminalExceptionProcessHandlerCache("10001_time", new String[] { "10001", "time" });
			assertArrayEquals(new String[] { "10001", "time" }, stubs.trigger.exceptions.get("10001_time"));

			GPSInfo gps = new GPSInfo();
			gps.setgTime(new Date());
			gps.setLon(116.093963);
			gps.setLat(38.672378);
			T_Command command = new T_Command();
			command.setVid(10001);
			command.setCommand(0x14);
			command.setParams("冀JE3810;2;" + RealGPSTo809Util.realGPSTo809(gps));
			((IDataForwardService) dubbo.getConsumer("dataForwardService")).sendTerminalCommand(command);
			String[] last = stubs.dataForward.last.get(10001);
			assertEquals("冀JE3810", last[0]);
			assertEquals("116093963", last[5]);

			for (int i = 0; i < 100 && !LocalCacheManager.getCache("_terminal").containsKey("13800010003"); i++) {
				Thread.sleep(100);
			}
			assertArrayEquals(new String[] { "冀JE3810", "冀JE3810", "13800010001", "3" },
					(String[]) LocalCacheManager.getCache("_vehicle").get("10001"));
			assertEquals("10001", ((String[]) LocalCacheManager.getCache("_relation").get("冀JE3810"))[1]);
			assertEquals("浙B5F221", ((String[]) LocalCacheManager.getCache("_terminal").get("13800010003"))[0]);
		} finally {
			stubs.stop();
			Files.walk(zkData).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
