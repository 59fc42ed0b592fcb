/*
 * Stand-in for the other servers of the monitoring system: starts a real ZooKeeper server (the
 * zookeeper jar's own ZooKeeperServer, not a stand-in) on 127.0.0.1 and exports the stand-in
 * providers (web, reverse address, trigger, 809 forwarding) with Dubbo through it.
 */
package cn.com.allevel.vms.stubs;

import cn.com.allevel.vms.api.dataforward.IDataForwardService;
import cn.com.allevel.vms.api.reverseaddress.IReverseAddressService;
import cn.com.allevel.vms.api.trigger.ITriggerService;
import cn.com.allevel.vms.api.webinteraction.IWebinteraction;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

public class StubsMain {
	private static Log log = LogFactory.getLog(StubsMain.class);
	private ServerCnxnFactory zkFactory;
	private ApplicationConfig application = new ApplicationConfig("vms-stubs");
	private RegistryConfig registry;
	private ProtocolConfig protocol;
	WebStub web = new WebStub();
	TriggerStub trigger = new TriggerStub();
	public DataForwardStub dataForward = new DataForwardStub();

	/**
	 * 参数：设置文件，缺省为 ../config/stubs/stubs.properties（从 bin/ 运行）
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.load(new FileInputStream(args.length > 0 ? args[0] : "../config/stubs/stubs.properties"));
		final StubsMain stubs = new StubsMain();
		try {
			stubs.start(settings);
		} catch (Exception e) {
			// ZooKeeper 的默认未捕获异常处理器不会打印，所以在此记录
			log.error("stubs failed to start", e);
			System.exit(1);
		}
		// 先停提供者再停 ZooKeeper，所以由自己的钩子代替 Dubbo 的钩子
		Runtime.getRuntime().removeShutdownHook(DubboShutdownHook.getDubboShutdownHook());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				stubs.stop();
			}
		});
		Thread.currentThread().join();
	}

	/**
	 * 启动 ZooKeeper（zk.port, zk.dataDir），在 dubbo.port 上暴露各提供者，再开始向 IWebUpdate 推送 web.data 中的记录
	 */
	public void start(Properties settings) throws Exception {
		File dataDir = new File(settings.getProperty("zk.dataDir"));
		String zkAddress = "127.0.0.1:" + settings.getProperty("zk.port");
		zkFactory = ServerCnxnFactory.createFactory(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("zk.port"))), 100);
		zkFactory.startup(new ZooKeeperServer(dataDir, dataDir, 2000));
		log.info("ZooKeeper started on " + zkAddress + ", data in " + dataDir.getAbsolutePath());

		registry = new RegistryConfig("zookeeper://" + zkAddress);
		registry.setFile("../tmp/.dubbo-vms-stubs");
		protocol = new ProtocolConfig("dubbo", Integer.parseInt(settings.getProperty("dubbo.port")));
		export(IWebinteraction.class, web);
		export(IReverseAddressService.class, new ReverseAddressStub());
		export(ITriggerService.class, trigger);
		export(IDataForwardService.class, dataForward);
		web.startPush(application, zkAddress, settings.getProperty("web.data"));
	}

	/** 立即暴露（只走注册中心，不在本进程内直连） */
	private void export(Class<?> face, Object impl) {
		ServiceConfig<Object> service = new ServiceConfig<Object>();
		service.setApplication(application);
		service.setRegistry(registry);
		service.setProtocol(protocol);
		service.setInterface(face);
		service.setRef(impl);
		service.setScope("remote");
		service.export();
		log.info("provider " + face.getName() + " exported");
	}

	/** 停推送、注销并关闭所有 Dubbo 提供者与注册中心，最后停 ZooKeeper */
	public void stop() {
		web.stopPush();
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
		zkFactory.shutdown();
		log.info("stubs stopped");
	}
}
