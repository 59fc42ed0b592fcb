/*
 * Stand-in for the web server of the monitoring system: its IWebinteraction provider (each
 * topic's key/value data kept in memory) and its pushes of the vehicle, relation and terminal
 * records to the access servers' IWebUpdate providers.
 */
package cn.com.allevel.vms.stubs;

import cn.com.allevel.vms.api.TransferData;
import cn.com.allevel.vms.api.webinteraction.IWebUpdate;
import cn.com.allevel.vms.api.webinteraction.IWebinteraction;
import cn.com.allevel.vms.api.webinteraction.SynData;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.ZooKeeper;

public class WebStub implements IWebinteraction {
	private static Log log = LogFactory.getLog(WebStub.class);
	/** 服务注册缓存：键 "<名称>_<车辆编号>"，值为所在服务的 key */
	private static final String REGISTER = "vms_et_cahce_register";
	private static final String DIED_IDS = "getServiceDiedIds|";
	private static final String PROVIDERS = "/dubbo/" + IWebUpdate.class.getName() + "/providers";
	private Map<String, Map<Object, Object>> topics = new ConcurrentHashMap<String, Map<Object, Object>>();
	private ZooKeeper zk;
	private ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	/** 已推送过的 IWebUpdate 提供者（ZooKeeper 中的节点名） */
	private Set<String> pushed = new HashSet<String>();

	private Map<Object, Object> topic(String name) {
		return topics.computeIfAbsent(name, k -> new ConcurrentHashMap<Object, Object>());
	}

	/**
	 * 取 topic 中 key 的值；注册缓存的 "getServiceDiedIds|<服务 key>" 返回值为该服务 key 的所有注册键
	 */
	public TransferData pullFromWebToServer(SynData data) {
		Map<Object, Object> topic = topic(data.getTopic());
		Object value;
		String key = String.valueOf(data.getKey());
		if (REGISTER.equals(data.getTopic()) && key.startsWith(DIED_IDS)) {
			List<String> ids = new ArrayList<String>();
			for (Entry<Object, Object> e : topic.entrySet()) {
				if (e.getValue().equals(key.substring(DIED_IDS.length()))) {
					ids.add(String.valueOf(e.getKey()));
				}
			}
			value = ids;
		} else {
			value = topic.get(data.getKey());
		}
		if (value == null) {
			return null;
		}
		SynData result = new SynData();
		result.setTopic(data.getTopic());
		result.setKey(data.getKey());
		result.setData(value);
		return result;
	}

	/** 存入 topic；值为 null 时删除该键 */
	public void pushFromServerToWeb(SynData data) {
		if (data.getData() == null) {
			topic(data.getTopic()).remove(data.getKey());
		} else {
			topic(data.getTopic()).put(data.getKey(), data.getData());
		}
	}

	/**
	 * 每秒查看 ZooKeeper 中 IWebUpdate 的提供者，对每个新注册的提供者（含重启后的）推送一次数据文件的全部记录
	 */
	void startPush(final ApplicationConfig application, String zkAddress, final String file) throws IOException {
		zk = new ZooKeeper(zkAddress, 30000, e -> {
		});
		timer.scheduleWithFixedDelay(() -> {
			try {
				List<String> now = zk.exists(PROVIDERS, false) == null ? new ArrayList<String>()
						: zk.getChildren(PROVIDERS, false);
				pushed.retainAll(now);
				for (String provider : now) {
					if (!pushed.contains(provider)) {
						push(application, URL.valueOf(URL.decode(provider)), file);
						pushed.add(provider);
					}
				}
			} catch (Exception e) {
				log.warn("push to IWebUpdate failed: " + e);
			}
		}, 0, 1, TimeUnit.SECONDS);
	}

	void stopPush() {
		timer.shutdownNow();
		try {
			zk.close();
		} catch (InterruptedException e) {
			log.warn("", e);
		}
	}

	/**
	 * 数据文件每行：车辆编号,车牌,颜色,终端编号,SIM 卡号,协议类型。推送的 String[] 为 AbstractProtocolHandler 所读：
	 * _vehicle 车辆编号 -> {终端编号, 车牌, SIM, 颜色}；_relation 终端编号 -> {终端编号, 车辆编号, SIM, 协议类型}；
	 * _terminal SIM -> {终端编号}
	 */
	private void push(ApplicationConfig application, URL provider, String file) throws IOException {
		ReferenceConfig<IWebUpdate> reference = new ReferenceConfig<IWebUpdate>();
		reference.setApplication(application);
		reference.setInterface(IWebUpdate.class);
		reference.setUrl("dubbo://" + provider.getAddress() + "/" + IWebUpdate.class.getName());
		try {
			IWebUpdate update = reference.get();
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.trim().split(",");
				update.updateData(insert("_vehicle", f[0], new String[] { f[3], f[1], f[4], f[2] }));
				update.updateData(insert("_relation", f[3], new String[] { f[3], f[0], f[4], f[5] }));
				update.updateData(insert("_terminal", f[4], new String[] { f[3] }));
				log.info("pushed vehicle " + f[0] + " " + f[1] + " to " + provider.getAddress());
			}
		} finally {
			reference.destroy();
		}
	}

	private static SynData insert(String topic, String key, String[] data) {
		SynData s = new SynData();
		s.setId(key);
		s.setTopic(topic);
		s.setKey(key);
		s.setData(data);
		s.setType("INSERT");
		return s;
	}
}
