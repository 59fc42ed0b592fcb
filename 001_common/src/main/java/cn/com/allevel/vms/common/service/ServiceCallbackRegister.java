/*
 * Singleton that records in the shared "vms_et_cahce_register" cache which process owns each
 * vehicle, and reacts to process deaths. The constructor creates the ServiceAliveListener
 * singleton with a DeleteEvent. When a monitored key vanishes, DeleteEvent reads the list of
 * vehicle keys stored under "getServiceDiedIds|<key>". For each one it finds the last GPS record,
 * first in the local "getLastGpsInfo" cache and then in "mapVehicle2Lastlocation". It writes an
 * off-line record to "mapOnOffLine" and an off-line GPS record back to the last-location cache.
 * main is a standalone tool that deletes the children of one ZooKeeper node.
 */
package cn.com.allevel.vms.common.service;

import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.web.WebCache;
import cn.com.allevel.vms.common.web.WebCacheFactory;

import com.cnpc.vms.coherence.entity.DOnOffLineInfo;
import com.cnpc.vms.coherence.entity.GpsInfoFromTerminal;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ServiceCallbackRegister {
	private String address;
	private String key;
	private String name;
	private static ServiceCallbackRegister REGISTER;
	static Log log = LogFactory.getLog(ServiceCallbackRegister.class);
	private ServiceAliveListener aliveListener;
	/**
	 * Maps name + "_" + vehicleId to the owning process's key; regeister and unregister write
	 * here.
	 */
	WebCache cache = WebCacheFactory.getCache("vms_et_cahce_register");
	WebCache offLineCache = WebCacheFactory.getCache("mapOnOffLine");
	/**
	 * Assigned on each death event; null before the first one.
	 */
	WebCache vehicleLastLocation;
	ICache localinfo = LocalCacheManager.getCache("local_info");

	private ServiceCallbackRegister(String address, String key, String name) throws IOException, KeeperException,
			InterruptedException {
		this.address = address;
		this.key = key;
		this.name = name;
		// If the listener singleton already exists, these arguments and this DeleteEvent are
		// ignored and the existing callback stays in place.
		aliveListener = ServiceAliveListener.createInstance(address, key, name, new DeleteEvent());
	}

	class DeleteEvent implements ServiceAliveEvent {

		@Override
		public void serviceDiedEvent(String key) {
			log.debug("serviceDiedEvent被调了!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

			// The cache must return a non-null list for the dead key; entries are expected to have
			// the form "<prefix>_<vehicleId>".
			List<String> vehicleKeys = (List<String>) cache.get("getServiceDiedIds|" + key);
			log.debug("获取DOWN机的list的大小" + vehicleKeys.size() + "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			vehicleLastLocation=WebCacheFactory.getCache("mapVehicle2Lastlocation");
			for (int i = 0; i < vehicleKeys.size(); i++) {
				ICache lastGpsCache = LocalCacheManager.getCache("getLastGpsInfo");

				// Index 1 of the split is the vehicle id, e.g. "gps_1024" gives "1024". The local
				// cache is keyed by the String, while the fallback below uses an Integer.
				GpsInfoFromTerminal lastGps = (GpsInfoFromTerminal) lastGpsCache.get(vehicleKeys.get(i).split("_")[1]);
				if(lastGps==null){//如果在内存中没有找到，则到主备机上获取
					lastGps=(GpsInfoFromTerminal) vehicleLastLocation.get(Integer.valueOf(vehicleKeys.get(i).split("_")[1]));
				}
				
				
				
				
				
				// Both branches set flag 0 and build the record the same way.
				DOnOffLineInfo offLineInfo = new DOnOffLineInfo();
				if (lastGps != null) {
					offLineInfo.setAddress(lastGps.getAddress());
					offLineInfo.setAltitude(lastGps.getAltitude());

					offLineInfo.setDriver(lastGps.getDriver());
					offLineInfo.setFlag(0);
					offLineInfo.setLatitude((float) lastGps.getLatitude());
					offLineInfo.setLongitude(lastGps.getLongitude());
					offLineInfo.setTerminalId(lastGps.getTerminalCode());
					offLineInfo.setPlate(lastGps.getPlain());
					offLineInfo.setSim(lastGps.getSim());
					offLineInfo.setTime(lastGps.getGpsTime());
					offLineInfo.setVehicleId(lastGps.getVehicleId());
					
					// These changes are made on the cached GPS object itself, which is written
					// back below.
					lastGps.setStatus("离线");
					lastGps.setSpeed(0);
					lastGps.setAcc(0);
				} else {
					// With no known location, only the vehicle id and off-line status are stored,
					// and the off-line time is the current moment.
					lastGps = new GpsInfoFromTerminal();
					lastGps.setVehicleId(Integer.valueOf(vehicleKeys.get(i).split("_")[1]));
					lastGps.setStatus("离线");

					offLineInfo.setVehicleId(Integer.valueOf(vehicleKeys.get(i).split("_")[1]));
					offLineInfo.setFlag(0);
					Timestamp ts = new Timestamp(System.currentTimeMillis());
					offLineInfo.setTime(ts);
				}
				// Both writes use the vehicle id taken from the GPS record, which in the found
				// branch comes from the record, not from the split key.
				offLineCache.put(lastGps.getVehicleId(), offLineInfo);
				vehicleLastLocation.put(lastGps.getVehicleId(),lastGps);
			}
		}
	}

	public void regeister(String vehicleId) throws KeeperException, InterruptedException {
		// The value is the key that names this process's ephemeral monitor node, the same key a
		// DeleteEvent receives when that node disappears.
		cache.put(name + "_" + vehicleId, key);
	}

	AtomicInteger c = new AtomicInteger();

	public void unregister(String vehicleId) throws KeeperException, InterruptedException {
		// Writes null under the same key rather than removing it.
		cache.put(name + "_" + vehicleId, null);
	}

	/**
	 * Synchronized single construction; arguments of later calls are ignored.
	 */
	public static synchronized ServiceCallbackRegister createInstance(String address, String key, String name)
			throws IOException, KeeperException, InterruptedException {
		if (REGISTER == null) {
			REGISTER = new ServiceCallbackRegister(address, key, name);
		}
		return REGISTER;

	}

	public static ServiceCallbackRegister getInstance() {
		return REGISTER;
	}

	/**
	 * 删除节点下的所有子节点；参数：ZooKeeper 地址、节点，缺省为下面的固定地址
	 */
	public static void main(String[] args) {
		String node = args.length > 1 ? args[1] : "/terminalAccess/10.185.162.123:20885";
		try {
			ZooKeeper zookeeper = new ZooKeeper(args.length > 0 ? args[0] : "10.185.162.115:2222,10.185.162.116:2222,10.185.162.122:2222", 500000,
					new Watcher() {

						@Override
						public void process(WatchedEvent event) {
						}

					});

			// The read sets no watch. Version -1 deletes regardless of version. A child with
			// children of its own makes delete throw, and since the catch is outside the loop, the
			// remaining children are left.
			List<String> list = zookeeper.getChildren(node, false);

			for (Object i : list) {
				zookeeper.delete(node + "/" + i, -1);
				log.debug(node + "/" + i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
