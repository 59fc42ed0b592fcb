/*
 * Reads an XML file into a DubboConfig, then builds Dubbo consumer references and provider
 * services from it and keeps them in static maps keyed by config id. init runs initConfig, which
 * parses the file and publishes the singleton, and then initApps. initApps registers extensions
 * and builds one shared application and zookeeper registry config. It then wraps each remote
 * reference in a JDK proxy and starts each provider export on a delayed background thread. The
 * maps are static, so a later init with the same ids retargets the existing consumer proxies and
 * replaces provider configs.
 */
package cn.com.allevel.vms.common.service.dubbo;

import cn.com.allevel.vms.common.exception.DubboException;
import cn.com.allevel.vms.common.service.Consumer;
import cn.com.allevel.vms.common.service.IServiceManager;
import cn.com.allevel.vms.common.service.Provider;
import cn.com.allevel.vms.common.service.ServiceCallbackListener;
import cn.com.allevel.vms.common.service.ServiceCallbackRegister;
import cn.com.allevel.vms.common.util.xml.XmlElement;
import cn.com.allevel.vms.common.util.xml.XmlException;
import cn.com.allevel.vms.common.util.xml.XmlParser;

import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.MonitorConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.KeeperException;

public class DubboServiceManager implements IServiceManager {
	/**
	 * Singleton returned by getInstence, set by the first instance whose initConfig finishes and
	 * never replaced afterwards.
	 */
	private static DubboServiceManager dsm;
	private static XmlParser xmlConfig;
	private static DubboConfig dubboConfig;
	// provider 和customer 全局变量
	private static Map<String, Consumer> consumers = new HashMap<String, Consumer>();
	/**
	 * These static maps keep their entries across init calls, and initApps looks ids up here to
	 * reuse an existing consumer proxy or provider instead of adding one.
	 */
	private static Map<String, Provider> providers = new HashMap<String, Provider>();
	/**
	 * Appended to by every initConfig call and never cleared, so initApps registers every
	 * extension read so far.
	 */
	private static List<DubboExtension> extensins = new ArrayList<DubboExtension>();
	/**
	 * Replaced in initApps, where every consumer reference and provider service built in the same
	 * init shares the new objects.
	 */
	private static ApplicationConfig application = new ApplicationConfig();
	private static RegistryConfig registry = new RegistryConfig();
	Log log = LogFactory.getLog(DubboProxyHandler.class);

	@Override
	public void init(String[] configPath) throws XmlException, ClassNotFoundException, InstantiationException,
			IllegalAccessException, DubboException, IOException, KeeperException, InterruptedException {
		// Only the first path is used, and it must name an XML file whose root holds an
		// application element, an optional extensions element, and any number of provider and
		// consumer elements.
		xmlConfig = new XmlParser(new FileReader(configPath[0]));

		//初始化配置文件的参数
		initConfig();

		//启动远程服务
		initApps();	

	}

	/**
	 * Fills a fresh DubboConfig from the parsed root and throws DubboException when zkAddress, a
	 * provider id, impl or interface, or a consumer id or interface is missing; a later element
	 * with an id already seen replaces the earlier one in the map.
	 */
	private void initConfig() throws XmlException, DubboException {
		XmlElement root = xmlConfig.parse();
		XmlElement appliactionXml = root.getChildElement("application");
		dubboConfig = new DubboConfig();
		dubboConfig.setOwner(appliactionXml.getAttribute("owner"));
		dubboConfig.setLogger(appliactionXml.getAttribute("logger"));
		dubboConfig.setLogUrl(appliactionXml.getAttribute("logUrl"));
		// A missing name becomes DefaultServer, which also names the registry cache file in
		// initApps.
		dubboConfig.setName(appliactionXml.getAttribute("name") == null ? "DefaultServer"
				: appliactionXml.getAttribute("name"));
		// Only the text true, in any letter case, turns the flag on; a missing attribute gives
		// false.
		dubboConfig.setRegistry("true".equalsIgnoreCase(appliactionXml.getAttribute("registry")));

		String transporter = appliactionXml.getAttribute("transporter");
		if (transporter != null) {
			dubboConfig.setTransporter(transporter);
		}

		String address = appliactionXml.getAttribute("zkAddress");
		if (address == null) {
			throw new DubboException("Zookeeper addresss is null in dubbo application config");
		}
		dubboConfig.setZkAddress(address);

		// 解析embed的扩展名
		XmlElement extXml = root.getChildElement("extensions");
		if (extXml != null) {
			List<XmlElement> extensionsXml = extXml.getChildElements("extension");
			for (XmlElement xmlElement : extensionsXml) {
				extensins.add(new DubboExtension(xmlElement.getAttribute("type"), xmlElement.getAttribute("name"),
						xmlElement.getAttribute("class")));
			}
		}

		//解析provider的配置
		List<XmlElement> providersXML = root.getChildElements("provider");
		for (XmlElement xmlElement : providersXML) {
			ProviderConfig config = new ProviderConfig();
			String id = xmlElement.getAttribute("id");
			if (id == null) {
				throw new DubboException("ID is Null in dubbo provider config");
			}
			config.setId(id);
			String impl = xmlElement.getAttribute("impl");
			if (impl == null) {
				throw new DubboException("Impelement class is Null in dubbo provider config ");
			}
			config.setImpl(impl);
			config.setLayer(xmlElement.getAttribute("layer"));
			config.setOwner(xmlElement.getAttribute("owner"));
			String cluster = xmlElement.getAttribute("cluster");
			if (cluster != null) {
				config.setCluster(cluster);
			}
			String banlance = xmlElement.getAttribute("loadbalance");
			if (banlance != null) {
				config.setLoadbalance(banlance);
			}
			String faceClass = xmlElement.getAttribute("interface");
			if (faceClass == null) {
				throw new DubboException("Interface is Null in dubbo provider config");
			}
			config.setServiceInterface(faceClass);

			config.setVersion(xmlElement.getAttribute("version"));
			
			// An absent port or threads becomes -1 and is passed to the protocol unchanged, while
			// a non-numeric value makes Integer.parseInt throw NumberFormatException out of init.
			config.setPort(xmlElement.getAttribute("port")==null?-1:Integer.parseInt(xmlElement.getAttribute("port")));
			
			config.setThreads(xmlElement.getAttribute("threads")==null?-1:Integer.parseInt(xmlElement.getAttribute("threads")));
			
			config.setGroup(xmlElement.getAttribute("group"));
			dubboConfig.getProviders().put(config.getId(), config);
		}

		//解析consumer的配置
		List<XmlElement> consumersXML = root.getChildElements("consumer");
		for (XmlElement xmlElement : consumersXML) {
			ConsumerConfig config = new ConsumerConfig();
			String id = xmlElement.getAttribute("id");
			if (id == null) {
				throw new DubboException("ID is Null in dubbo consumer config");
			}
			config.setId(id);
			String faceClass = xmlElement.getAttribute("interface");
			if (faceClass == null) {
				throw new DubboException("Interface is Null in dubbo consumer config");
			}
			config.setServiceInterface(faceClass);
			String cluster = xmlElement.getAttribute("cluster");
			if (cluster != null) {
				config.setCluster(cluster);
			}
			String balance = xmlElement.getAttribute("loadbalance");
			if (balance != null) {
				config.setLoadbalance(balance);
			}
			// Same rule as registry: check is false unless the attribute reads true.
			config.setCheck("true".equalsIgnoreCase(xmlElement.getAttribute("check")));
			config.setVersion(xmlElement.getAttribute("version"));
			config.setGroup(xmlElement.getAttribute("group"));
			dubboConfig.getConsumers().put(config.getId(), config);
		}
		// Only the first manager to reach this point is published; later instances still fill the
		// static maps, but getInstence keeps returning the first one.
		synchronized (this) {
			if (dsm == null)
				dsm = this;
		}

		log.info("load dubbo config completed!");
	}

	private void initApps() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException,
			KeeperException, InterruptedException {
		// 把enbaded扩展添加到dubbo
		for (DubboExtension ext : extensins) {
			// Registers the named class under the given extension type, and the getExtension call
			// after it loads that extension at once, so a bad class fails during init instead of
			// on first use.
			ExtensionLoader.getExtensionLoader(Class.forName(ext.getType())).addExtension(ext.getName(),
					Class.forName(ext.getExtClass()));
			ExtensionLoader.getExtensionLoader(Class.forName(ext.getType())).getExtension(ext.getName());
			log.debug(ExtensionLoader.getExtensionLoader(Class.forName(ext.getType())).getLoadedExtensions());
		}

		// 应用配置：名称、日志框架、负责人
		application = new ApplicationConfig();
		application.setName(dubboConfig.getName());
		if (dubboConfig.getLogger() != null) {
			application.setLogger(dubboConfig.getLogger());
		}
		if (dubboConfig.getOwner() != null) {
			application.setOwner(dubboConfig.getOwner());
		}

		// 注册中心配置：zookeeper 地址及本地缓存文件
		registry = new RegistryConfig();
		registry.setAddress(dubboConfig.getZkAddress());
		registry.setProtocol("zookeeper");
		// The cache file path is relative to the working directory, for example
		// ../tmp/.dubbo-DefaultServer when no name is configured.
		registry.setFile("../tmp/.dubbo-" + dubboConfig.getName());

		// 监控中心配置，通过注册中心发现
		MonitorConfig monitor = new MonitorConfig();
		monitor.setProtocol("registry");

		// 初始化消费者
		Map<String, ConsumerConfig> consumersConfig = dubboConfig.getConsumers();
		Set<Entry<String, ConsumerConfig>> consumersSet = consumersConfig.entrySet();
		// Each consumer gets its own reference, sharing the application, registry and monitor
		// built above.
		for (Entry<String, ConsumerConfig> entry : consumersSet) {
			// 根据配置生成引元类
			Class<?> serviceInterfaceClass = Class.forName(entry.getValue().getServiceInterface());

			// 建立消费者引用
			ReferenceConfig<Object> reference = new ReferenceConfig<Object>();
			reference.setApplication(application);
			reference.setRegistry(registry);
			reference.setMonitor(monitor);

			if (entry.getValue().getVersion() != null) {
				reference.setVersion(entry.getValue().getVersion());
			}

			reference.setInterface(entry.getValue().getServiceInterface());
			reference.setId(entry.getValue().getId());
			reference.setCheck(entry.getValue().getCheck());

			// 重试次数、超时时间
			reference.setRetries(2);
			reference.setTimeout(6000);
			reference.setCluster(entry.getValue().getCluster());
			reference.setClient(dubboConfig.getTransporter());
			reference.setGroup(entry.getValue().getGroup());
			reference.setConnections(20);

			// 设置负载均衡 servicecallback
			String newZkAddress = null;
			String serviceName = null;
			boolean isCallBack = false;
			if (entry.getValue().getLoadbalance() != null) {
				// servicecallback|orders uses the main zkAddress with service name orders, while
				// servicecallback|orders|host:2181 takes its zookeeper address from the third
				// part; params[0] always becomes the Dubbo loadbalance name. The value needs at
				// least one bar, because with a single part the else branch reads params[2].
				if (entry.getValue().getLoadbalance().startsWith("servicecallback")) {
					String loadbalance = entry.getValue().getLoadbalance();
					String[] params = loadbalance.split("\\|");
					reference.setLoadbalance(params[0]);
					if (params.length == 2) {
						newZkAddress = dubboConfig.getZkAddress();
						serviceName = params[1];
					} else {
						newZkAddress = params[2];
						serviceName = params[1];
					}
					isCallBack = true;
				} else {
					reference.setLoadbalance(entry.getValue().getLoadbalance());
				}
			}

			if (isCallBack) {
				// 注册自定义 方法 用于消息回调
				new ServiceCallbackListener(newZkAddress, serviceName);
			}
			// The reference is kept in the config so it can be destroyed when this id is set up
			// again.
			entry.getValue().setReference(reference);

			try {
				Object remoteProxy = null;
				DubboConsumer consumer = null;
				// 创建远程代理和consumer本身实例
				if (consumers.containsKey(entry.getKey())) {
					DubboProxyHandler handler = (DubboProxyHandler) Proxy.getInvocationHandler(consumers.get(entry.getKey()));
					consumer = handler.getConsumer();
					consumer.getConfig().getReference().destroy();
					consumer.setConfig(entry.getValue());
					handler.setRemoteProxy(reference.get());
				} else {
					consumer = new DubboConsumer();
					consumer.setConfig(entry.getValue());
					// reference.get() creates the remote proxy, and the JDK proxy below implements
					// both the service interface and Consumer, so a caller can cast the result of
					// getConsumer to the service interface.
					remoteProxy = reference.get();
					
					// 创建consumer代理
					Consumer consumerProxy = (Consumer) Proxy.newProxyInstance(
							this.getClass().getClassLoader(),
							new Class[] { serviceInterfaceClass, Consumer.class },
							new DubboProxyHandler(consumer, remoteProxy));
					consumers.put(entry.getKey(), consumerProxy);
				}
			} catch (IllegalArgumentException e) {
				log.warn("start dubbo consumer " + entry.getKey() + " failed!", e);
				// Rethrowing ends the loop, so the consumers after this one and all providers are
				// not set up.
				throw new IllegalArgumentException(e);
			}
			log.info("start dubbo consumer " + entry.getKey() + " completed!");
				
		}

		// 初始化提供者
		Map<String, ProviderConfig> providersConfig = dubboConfig.getProviders();
		Set<Entry<String, ProviderConfig>> providersSet = providersConfig.entrySet();
		for (Entry<String, ProviderConfig> entry : providersSet) {
			// The impl class needs an accessible no-argument constructor, and its instance is the
			// local object the exported service calls into.
			Object refImpl = Class.forName(entry.getValue().getImpl()).newInstance();
			// 协议配置，用于配置服务提供者服务的协议信息
			ProtocolConfig protocol = new ProtocolConfig();
			protocol.setName("dubbo");
			protocol.setThreads(entry.getValue().getThreads());
			protocol.setPort(entry.getValue().getPort());
			protocol.setAccesslog("false");
			// A single transporter setting drives the transporter, server and client of every
			// provider protocol.
			protocol.setTransporter(dubboConfig.getTransporter());
			protocol.setServer(dubboConfig.getTransporter());
			protocol.setClient(dubboConfig.getTransporter());
			
			// 创建监控自身的配置
			MonitorConfig monitorservice = new MonitorConfig();
			monitorservice.setProtocol("registry");
			
			// 服务暴露的配置
			ServiceConfig<Object> service = new ServiceConfig<Object>();

			if (dubboConfig.getLogUrl() != null) {
				service.setAccesslog("false");
			}

			if (entry.getValue().getVersion() != null) {
				service.setVersion(entry.getValue().getVersion());
			}
			service.setMonitor(monitorservice);
			service.setApplication(application);
			service.setRegistry(registry);
			service.setProtocol(protocol);
			service.setInterface(entry.getValue().getServiceInterface());
			service.setRef(refImpl);
			service.setId(entry.getValue().getId());
			service.setGroup(entry.getValue().getGroup());

			// 设置负载均衡servicecallback
			String newZkAddress = null;
			String serviceName = null;
			boolean isCallBack = false;
			if (entry.getValue().getLoadbalance() != null) {
				if (entry.getValue().getLoadbalance().startsWith("servicecallback")) {
					String loadbalance = entry.getValue().getLoadbalance();
					String[] params = loadbalance.split("\\|");
					service.setLoadbalance(params[0]);
					if (params.length == 2) {
						newZkAddress = dubboConfig.getZkAddress();
						serviceName = params[1];
					} else {
						newZkAddress = params[2];
						serviceName = params[1];
					}
					isCallBack = true;
				} else {
					service.setLoadbalance(entry.getValue().getLoadbalance());
				}
			}

			service.setCluster(entry.getValue().getCluster());

			// 计算必要变量 run 方法
			entry.getValue().setService(service);
			// The anonymous Runnable can capture only effectively final locals, and isCallBack,
			// newZkAddress and serviceName are reassigned above, so final copies are taken here.
			boolean isCallBackParam = isCallBack;
			String newZkAddressParam = newZkAddress;
			String serviceNameParam = serviceName;
			Entry<String, ProviderConfig> entryParam = entry;
			// 延迟 60 秒后在后台线程中暴露服务
			new Thread(new Runnable() {
				@Override
					public void run() {
					try {
						// The export waits 60000 ms, so the service is not reachable right after
						// init returns; a failure is only logged, and the completed message is
						// written in either case.
						Thread.sleep(60000);
						service.export();
						// The callback registration records this service's own ip:port, taken from
						// its exported URL, under the configured service name.
						if (isCallBackParam) {
							// zk address 就是新的配置的地址 如果为空 就是用默认的zookeeper配置的zk地址
							ServiceCallbackRegister.createInstance(newZkAddressParam,
									service.toUrl().getIp() + ":" + service.toUrl().getPort(), serviceNameParam);
						}
					} catch (Exception e) {
						log.warn("provider start ", e);
					}
					
					log.info("start dubbo provider " + entryParam.getKey() + " completed!");
					
				}
			}).start();
			
			DubboProvider provider = null;
			// On a later init the old service is unexported now, while the new one is exported by
			// the thread above only after its delay, so this id has no exported service during
			// that interval.
			if (providers.containsKey(entry.getKey())) {
				provider = (DubboProvider) providers.get(entry.getKey());
				if (provider.getConfig().getService().isExported()) {
					provider.getConfig().getService().unexport();
				}
				provider.setConfig(entry.getValue());
			} else {
				provider = new DubboProvider();
				provider.setConfig(entry.getValue());
				providers.put(entry.getKey(), provider);
			}
			
		}

	}

	/** 销毁所有消费者引用并取消暴露所有提供者服务 */
	private void closeAll() {
		// 消费者代理
		Set<Entry<String, Consumer>> consumerSet = consumers.entrySet();
		for (Entry<String, Consumer> entry : consumerSet) {
			((ConsumerConfig) entry.getValue().getConfig()).getReference().destroy();
		}

		// 提供者
		Set<Entry<String, Provider>> providerSet = providers.entrySet();
		for (Entry<String, Provider> entry : providerSet) {
			((ProviderConfig) entry.getValue().getConfig()).getService().unexport();
		}
	}

	/**
	 * Returns null until some instance has finished initConfig.
	 */
	public static synchronized IServiceManager getInstence() {
		return dsm;
	}

	@Override
	public Consumer getConsumer(String consumerName) {
		// An unknown name gives null, and a known name gives the proxy, not the bare
		// DubboConsumer.
		return consumers.get(consumerName);
	}

	@Override
	public Provider getProvider(String providerName) {
		return providers.get(providerName);
	}

	private class DubboProxyHandler implements InvocationHandler {

		DubboConsumer consumer;
		Object remoteProxy;

		public DubboProxyHandler(DubboConsumer consumer, Object remoteProxy) {
			this.consumer = consumer;
			this.remoteProxy = remoteProxy;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = null;
			try {
				// A method declared on DubboConsumer or on any of its supertypes, Object included,
				// runs on the local consumer, so toString, equals and hashCode never reach the
				// remote side; every other method goes to the current remote proxy.
				if (method.getDeclaringClass().isAssignableFrom(DubboConsumer.class)) {
					// 执行consumer方法
					result = method.invoke(consumer, args);
				} else {
					// 执行远程调用
					result = method.invoke(remoteProxy, args);
				}
			} catch (Exception e) {
				// The failure of the call, not null, reaches the caller.
				e.printStackTrace();
				// Unwrapping InvocationTargetException lets the caller see the exception the
				// target threw instead of the reflection wrapper.
				throw e instanceof InvocationTargetException ? e.getCause() : e;
			}
			return result;
		}

		public DubboConsumer getConsumer() {
			return consumer;
		}

		public void setConsumer(DubboConsumer consumer) {
			this.consumer = consumer;
		}

		public Object getRemoteProxy() {
			return remoteProxy;
		}

		/**
		 * Used on a later init so existing proxies switch to the new reference without being
		 * recreated.
		 */
		public void setRemoteProxy(Object remoteProxy) {
			this.remoteProxy = remoteProxy;
		}
	}
}
