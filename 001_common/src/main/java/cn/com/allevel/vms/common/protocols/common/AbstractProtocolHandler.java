/*
 * Turns decoded terminal packets into stored, forwarded and alarm records for vehicles, and
 * answers command queries from the platform side. After init(busManager, dependences) binds bus
 * connections, local and shared caches and remote services, subclasses decode raw data in
 * disassembly and call doProcessGPSInfo. That method resolves vehicle and terminal relations,
 * checks drift and packet order, adds up total and day mileage, estimates oil, and sends the
 * record to the data store, area query, web, alarm and forwarding targets. Per-vehicle last
 * points, first-access times and day-start mileage live in caches that are updated under one
 * static lock. Pending commands sit in a Guava cache whose expiry writes a timeout answer unless a
 * real answer deletes the entry first.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.api.alarm.PushGPSDataRequest;
import cn.com.allevel.vms.api.bean.LonLat;
import cn.com.allevel.vms.api.dataforward.IDataForwardService;
import cn.com.allevel.vms.api.dataforward.T_Command;
import cn.com.allevel.vms.api.distributeddata.AlarmInfo;
import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.api.reverseaddress.IReverseAddressService;
import cn.com.allevel.vms.api.trigger.ITriggerService;
import cn.com.allevel.vms.api.util.GeometryUtil;
import cn.com.allevel.vms.api.util.StringUtil;
import cn.com.allevel.vms.common.bean.UploadDataType;
import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.exception.DataUnexpectedException;
import cn.com.allevel.vms.common.exception.NoSimCardException;
import cn.com.allevel.vms.common.exception.NoSocketException;
import cn.com.allevel.vms.common.exception.NoTerminalException;
import cn.com.allevel.vms.common.exception.NoVehicleException;
import cn.com.allevel.vms.common.handle.BaseDataHandle;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.messagebus.MessageConnect;
import cn.com.allevel.vms.common.protocols.IProcessTemplete;
import cn.com.allevel.vms.common.protocols.IResponseMethod;
import cn.com.allevel.vms.common.service.IServiceManager;
import cn.com.allevel.vms.common.service.ServiceCallbackRegister;
import cn.com.allevel.vms.common.service.dubbo.DubboServiceManager;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnable;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnableFactory;
import cn.com.allevel.vms.common.util.AlarmFlagManager;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.common.util.Color;
import cn.com.allevel.vms.common.util.LatLonCheckout;
import cn.com.allevel.vms.common.util.LngLatUtil;
import cn.com.allevel.vms.common.util.MileageDistanceByLnglat;
import cn.com.allevel.vms.common.util.RealGPSTo809Util;
import cn.com.allevel.vms.common.web.WebCache;
import cn.com.allevel.vms.common.web.WebCacheFactory;

import com.cnpc.vms.coherence.entity.DCommandInfo;
import com.cnpc.vms.coherence.entity.DDriverInfo;
import com.cnpc.vms.coherence.entity.DOnOffLineInfo;
import com.cnpc.vms.coherence.entity.DTerminalCommandResponse;
import com.cnpc.vms.coherence.entity.GpsInfoFromTerminal;
import com.cnpc.vms.coherence.entity.SUpPlateformConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.KeeperException;

/**
 * 描述：协议&业务处理
 */
public abstract class AbstractProtocolHandler extends BaseDataHandle {

    /**
     * Bound to the "receive_response" bus connection in init; this field and the other
     * MessageConnect fields below stay null until init runs.
     */
    private MessageConnect sendMessageConnect;// 消息连接
    private MessageConnect sendToWebConnect;// 发送到web
    private MessageConnect sendToAlarmConnect;// 发送到alarm
    private MessageConnect sendToGpsDataStore;// 发送到datastore
    private MessageConnect sendToWarningDataStore;// 发送到datastore
    private MessageConnect sendToAlarmDataStore;// 发送到datastore
    private MessageConnect sendToAreaQueryDataStore;//发送到查询处理
    private MessageConnect sendToReverseAddress;//发送到通联逆地址
    private BusManager busManager;// 消息总线
    /**
     * Maps vid to the socket key of its latest link; doProcessGPSInfo writes it for every packet
     * and sendCommandDataByVid reads it.
     */
    private ICache vidSocketKeyCache;// vid和socket绑定的缓存
    /**
     * Keyed by terminal ID; each value is a String[] whose element 1 is the vid and whose element
     * 3 is compared with a packet's velstaType.
     */
    private ICache relationCache;// 车辆和设备的组合缓存
    /**
     * Keyed by SIM number; element 0 of each String[] value is the terminal ID.
     */
    private ICache terminalCache;// 终端缓存
    /**
     * Keyed by vid; element 0 is the terminal ID, element 1 the plate, and element 3 is passed to
     * Color.conColor.
     */
    private ICache vehicleCache;// 车辆缓存
    private ICache platListCache;// 接入平台缓存
    private ICache skVidCache;// 链接和车辆编号映射
    protected ICache auth_codeLocalCache;//每个车的应用请求权限验证码缓存
    /**
     * Looked up by integer platform ID; each value is an SUpPlateformConfig whose vehicle ID list
     * fills circleVehicleLocalCache.
     */
    public WebCache circleVehicleListCache;// 圆形区域车辆ID绑定为交换程序调用缓存
    /**
     * Under the key "circleList" it holds the set of platform ID strings whose configs are then
     * read from circleVehicleListCache.
     */
    public WebCache upperFormIDListCache; // 绑定车辆圆形区域平台ID缓存
    protected ICache remainBytesCache;// 剩余字节的缓存
    private WebCache onOffLineCache;
    /**
     * Uses the same shared cache name as gpsCurrentLocationCache; keyed by integer vid and read as
     * the vehicle's last GpsInfoFromTerminal.
     */
    private WebCache lastGpsCache;
    private WebCache driverICCardInfoResultCache; //下发司机IC卡信息结果缓存
    private WebCache driverICCardInfoCache;// ICCard缓存
    /**
     * Null until the first containCircleVehicleListCache call; after that it maps platform ID to
     * the set of vid strings bound to that platform.
     */
    private ICache circleVehicleLocalCache;
    private WebCache gpsCurrentLocationCache;//保存车辆当前最新位置信息
    /**
     * Static, so every handler instance writes command answers, keyed by the sequence number as a
     * string, into one shared cache.
     */
    public static WebCache commandResponseCache;//终端指令回应单缓存
    /**
     * Marks vids that have had a first accepted packet; its presence moves doProcessGPSInfo from
     * the first-access branch to the steady branch, and its value is the start of the hold time.
     */
    public ICache firstAccessTimeCache;
    public ICache firstAccessTerminalCache;
    protected static final String AUTH_CODE = "vmsgps";// 默认验证码
    public ICache terminalFirstAccessCache;//终端接入首次缓存
    public ICache baseInfoCache;//车辆基本信息缓存
    protected IProcessTemplete templete;// 处理模板
    protected Map<String, Object> dependences;// 依赖组件
    /**
     * Taken from the Dubbo singleton at construction and used in init to look up the
     * reverse-address consumer.
     */
    private IServiceManager dubbo = DubboServiceManager.getInstence();
    private IReverseAddressService reverseAddressService;// 通联逆地址提交给通联服务 

    /**
     * Per-vid last accepted LatLonCheckout, the reference point for drift checks and mileage
     * accumulation.
     */
    protected ICache localLastGpsCache; //本地缓存
    protected IServiceManager serviceManager;          //注册与发现服务

    private static Log log = LogFactory.getLog(AbstractProtocolHandler.class);

    /**
     * Built at construction, before init, so the timeout listener exists as soon as the object
     * does; keys are expected in vid_seqID form so deleteGuavaCache can match them.
     */
    private LoadingCache<String, DCommandInfo> vehicleCommandResponseTimeoutGuavaCache = putSendTerminalCommandResponse();

    protected ICache terminalFlagCache;

    /**
     * Per-vid latest total mileage, written after each processed packet.
     */
    protected ICache mileageStorageLocalCache;// 里程计算缓存

    /**
     * Records the keys already pushed to the trigger service, so each key is pushed only once.
     */
    protected ICache terminalExceptionProcessHandlerCache;// 终端层异常预处理

    protected AtomicInteger atomicCounter = new AtomicInteger();// 原子操作

    protected WebCache oilParamCache;
    protected ICache oilParamCacheLocal;
    /**
     * Per-vid total mileage at the start of the current day; day mileage is the current total
     * minus this value.
     */
    public ICache totalMilageCache;		//总里程缓存
    /**
     * Shared copy of the day-start total, used to restore the local value when a vehicle first
     * connects on the same day.
     */
    public WebCache totalMilageWebCache;//WEB端总里程缓存
    private IPoolManager pm;

    /**
     * Binds bus connections, caches and services. It reads dependences, so it must run through
     * init(busManager, dependences) or after dependences is set; with a null map the
     * "serviceManager" lookup throws. It also starts the 20 s timeout timer, so each call creates
     * another Timer thread.
     */
    @SuppressWarnings("static-access")
    @Override
    public void init(BusManager busManager) {
        // The base class is initialised before any of this class's connections exist.
        super.init(busManager);
        //远程服务调用
        serviceManager = (IServiceManager)dependences.get("serviceManager");
        this.busManager = busManager;
        // 初始化消息总线连接
        sendMessageConnect = this.busManager.getMessageConnect("receive_response");
        sendToAlarmConnect = this.busManager.getMessageConnect("sendToAlarmServer");
        sendToWebConnect = this.busManager.getMessageConnect("sendToWebServer");
        
		sendToGpsDataStore = this.busManager.getMessageConnect("data_store");
        sendToWarningDataStore = this.busManager.getMessageConnect("warning_store");
		sendToAlarmDataStore = this.busManager.getMessageConnect("alarm_store");
		sendToAreaQueryDataStore = this.busManager.getMessageConnect("areaquery_store");

        // The "reverse_address" connection is bound here, but sendToReverseAddress resolves
        // addresses through a direct service call instead.
        sendToReverseAddress = this.busManager.getMessageConnect("reverse_address");

        // 从缓存中获取终端、车辆、车辆与终端关系的缓存
        terminalCache = LocalCacheManager.getCache("_terminal");
        relationCache = LocalCacheManager.getCache("_relation");
        vehicleCache = LocalCacheManager.getCache("_vehicle");
        vidSocketKeyCache = LocalCacheManager.getCache("vidSocketKeyCache");
        driverICCardInfoResultCache = WebCacheFactory.getCache("vms_et_cahce_driverResult");
        firstAccessTimeCache = LocalCacheManager.getCache("_firstAccessTimeCache");
        commandResponseCache = WebCacheFactory.getCache("mapCommandResponse");
        driverICCardInfoCache = WebCacheFactory.getCache("static-vms-driver");
        gpsCurrentLocationCache = WebCacheFactory.getCache("mapVehicle2Lastlocation");
        skVidCache = LocalCacheManager.getCache("_skVidCache");
        onOffLineCache = WebCacheFactory.getCache("mapOnOffLine");
        lastGpsCache = WebCacheFactory.getCache("mapVehicle2Lastlocation");
        localLastGpsCache = LocalCacheManager.getCache("_localLastGpsCahce");
        platListCache = LocalCacheManager.getCache("_platListCache");
        remainBytesCache = LocalCacheManager.getCache("_remainBytesCache");
        circleVehicleListCache = WebCacheFactory.getCache("vms_wy_cahce_upperlist");
        upperFormIDListCache = WebCacheFactory.getCache("vms_et_cahce_circlelist");
        firstAccessTerminalCache = LocalCacheManager.getCache("_firstAccessTerminalCache");
        auth_codeLocalCache = LocalCacheManager.getCache("_auth_codeLocalCache");
        reverseAddressService = (IReverseAddressService) dubbo.getConsumer("reverseAddressService");//通联逆地址服务调用
        terminalFlagCache = LocalCacheManager.getCache("_terminalflag");
        // Starts the timer that regularly forces the Guava cache to process expired command
        // entries.
        vehicleCommandResponseTimeOut();// 车辆指令响应超时开启JVM线程扫描
        mileageStorageLocalCache = LocalCacheManager.getCache("_mileageStorageLocalCache");// 里程计算缓存
        terminalExceptionProcessHandlerCache = LocalCacheManager.getCache("_terminalExceptionProcessHandlerCache");// 终端层异常预处理

        // The shared and local oil caches use the same name; computeOil reads the local one first
        // and copies its results into it.
        oilParamCache = WebCacheFactory.getCache("vms_wy_cahce_vparameter");// 油箱参数
        oilParamCacheLocal = LocalCacheManager.getCache("vms_wy_cahce_vparameter");// 油箱参数
        totalMilageCache = LocalCacheManager.getCache("vms_wy_cahce_TotalMileage");// 总里程
        totalMilageWebCache = WebCacheFactory.getCache("vms_wy_cahce_TotalMileage");// 总里程
    }

    /**
     * Only stores the processing template; caches and connections stay unset until init.
     */
    public AbstractProtocolHandler(IProcessTemplete templete) {
        this.templete = templete;
    }

    /**
     * 解析
     *
     * @param map
     */
    protected abstract void disassembly(Map<String, Object> map);

    /**
     * 终端指令回应
     * 不执行任何处理或由子类实现
     *
     * @param map
     * @return
     */
    public abstract boolean sendTerminalCommand(Map<String, Object> map);

    /**
     * 根据标准数据（车辆信息、位置信息、报警信息等）处理
     *
     * @param map
     * @return
     */
    public abstract boolean accessDataHandle(Map<String, Object> map);


    /**
     * 初始化
     *
     * @param busManager
     * @param dependences
     */
    public void init(BusManager busManager, Map<String, Object> dependences) {
        // Dependences are stored and the pool manager is read before init(busManager), which takes
        // serviceManager from this map.
        this.dependences = dependences;
        pm = (IPoolManager) dependences.get("poolManager");
        init(busManager);
    }

    protected void sendToWebConnect(Object data) throws InterruptedException {
        sendToWebConnect.sendMessage(data);
    }

    protected void sendToAlarmConnect(Object data) throws InterruptedException {
        sendToAlarmConnect.sendMessage(data);
    }

    /**
     * The cast requires a GPSInfo; any other type throws ClassCastException before anything is
     * sent.
     */
    protected void sendToGpsDataStore(Object data) throws InterruptedException {
        GPSInfo info = (GPSInfo) data;
        sendToGpsDataStore.sendMessage(data);
    }

    protected void sendToWarningDataStore(Object data) throws InterruptedException {
        sendToWarningDataStore.sendMessage(data);
    }

    protected void sendToAlarmDataStore(Object data) throws InterruptedException {
        sendToAlarmDataStore.sendMessage(data);
    }

    protected void sendToAreaQueryDataStore(Object data) throws InterruptedException {
        sendToAreaQueryDataStore.sendMessage(data);
    }

    /**
     * Gets the address for the raw lon/lat from the remote reverse-address service and writes it
     * into the same GPSInfo before returning. No bus message is sent here, so callers must call
     * this before passing the object on if the address is to go with it.
     */
    protected void sendToReverseAddress(Object data) throws InterruptedException {
        GPSInfo gpsInfo = (GPSInfo) data;
        String address = null;
        GeometryUtil.getAddressGridID(gpsInfo.getElon(),
                gpsInfo.getElat());
        // A remote failure propagates as an exception; doProcessGPSInfo catches and logs it and
        // carries on without an address.
        address = reverseAddressService.reverseAddress(gpsInfo.getLon(),
                gpsInfo.getLat()); //通联
        gpsInfo.setAddress(address);
    }

    /**
     * 根据SIM卡号获取终端编号
     *
     * @param simNum
     * @return
     * @throws NoSimCardException
     */
    protected String getTerminalIDBySimNum(String simNum) throws NoSimCardException {
        // An unknown SIM number throws NoSimCardException instead of returning null.
        if (!terminalCache.containsKey(simNum)) {
            throw new NoSimCardException("sim:" + simNum);
        } else {
            return ((String[]) terminalCache.get(simNum))[0];
        }
    }

    /**
     * 根据 终端编号获取车辆编号
     *
     * @param terminalID
     * @return
     * @throws
     */
    protected String getVechileIDByTerminalID(String terminalID) throws NoTerminalException {
        // If the argument is not a known terminal ID, it is retried as a SIM number. Example: "X"
        // is absent from relationCache and terminalCache maps "X" to {"T1",…}, so
        // relationCache["T1"][1] is returned.
        if (!relationCache.containsKey(terminalID)) {
            try {
                log.debug("get terminalID from simNum" + terminalID);
                terminalID = getTerminalIDBySimNum(terminalID);
                if (!relationCache.containsKey(terminalID)) {
                    // Thrown inside the try but not a NoSimCardException, so it leaves the method
                    // unchanged.
                    throw new NoTerminalException("no terminalID from simNum:" + terminalID);
                }
            } catch (NoSimCardException e) {
                log.warn(e);
                throw new NoTerminalException("no terminalID and simNum like id:" + terminalID);
            }
        }
        return ((String[]) relationCache.get(terminalID))[1];
    }

    /**
     * 根据车辆编号获取车辆关系信息（0:终端编号 1:车牌号）
     *
     * @param vid 车辆识别码
     * @return 车辆关系信息
     * @throws NoVehicleException
     */
    public String[] getRelationByVid(String vid) throws NoVehicleException {
        // An unknown vid throws NoVehicleException; callers in this class catch it and carry on
        // without the plate or terminal ID.
        if (!vehicleCache.containsKey(vid)) {
            throw new NoVehicleException("vid:" + vid);
        } else {
            return (String[]) vehicleCache.get(vid);
        }
    }

    /**
     * 根据车辆编号发送命令信息
     *
     * @param data 包装信息：vid 车辆编号  data 原始数据
     * @throws InterruptedException
     * @throws NoSocketException
     * @throws DataUnexpectedException
     */
    protected void sendCommandDataByVid(Map<String, Object> data) throws DataUnexpectedException, NoSocketException, InterruptedException {
        // Resolves the socket key stored by putVidSocketCache and repacks the payload under "key"
        // and "data" for sendCommandDataBySK; a null vid and a vid with no socket fail with
        // different exceptions.
        String vid = (String) data.get("vid");
        if (vid == null) {
            throw new DataUnexpectedException("vid is NULL");
        }
        if (!vidSocketKeyCache.containsKey(vid)) {
            throw new NoSocketException("vid:" + vid);
        } else {
            String key = (String) vidSocketKeyCache.get(vid);
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("key", key);
            resultMap.put("data", data.get("data"));
            sendCommandDataBySK(resultMap);
        }
    }

    /**
     * 根据Socket Key发送数据
     *
     * @param data 包装信息：key 链路识别码  data 原始数据
     * @throws InterruptedException
     * @throws NoSocketException
     * @throws DataUnexpectedException
     */
    protected void sendCommandDataBySK(Map<String, Object> data) throws DataUnexpectedException, NoSocketException, InterruptedException {
        // Both the key and the byte payload must be present; the whole map is then handed to the
        // IResponseMethod stored under "response" in the "cache_response" local cache.
        String key = (String) data.get("key");
        if (key == null) {
            throw new DataUnexpectedException("key is NULL");
        }
        byte[] bytes = (byte[]) data.get("data");
        if (bytes == null) {
            throw new DataUnexpectedException("data is NULL");
        }
        // If no responder has been stored there, method is null and the next call throws
        // NullPointerException.
        IResponseMethod method = (IResponseMethod) LocalCacheManager.getCache("cache_response").get("response");
        method.response(data);
    }

    /**
     * 判断车辆第一次建立链路缓存
     *
     * @param vid
     * @return
     */
    protected boolean judgeVehicleFirstAccessCache(String vid) {
        // True once a first-access time has been stored for vid, meaning the vehicle has already
        // passed through the first-access branch of doProcessGPSInfo.
        return firstAccessTimeCache.containsKey(vid);
    }

    /**
     * 车辆链接和车辆编号映射
     *
     * @param vid
     * @param sk
     */
    protected void putVidSocketCache(String vid, String sk) {
        vidSocketKeyCache.put(vid, sk);
    }

    /**
     * 保存终端指令回应
     *
     * @param seqID
     * @param o
     */
    protected void putCommandResponseCache(String seqID, DTerminalCommandResponse o) {
        // Writes into the static shared command-response cache under the sequence number string.
        commandResponseCache.put(seqID, o);
    }

    /**
     * 获取driverICcard缓存
     *
     * @param vid
     * @param
     */
    protected Object getdriverICCardInfoCache(String vid) {
        return driverICCardInfoCache.get(vid);
    }

    /**
     * put driverICcard缓存
     *
     * @param vid
     * @param driverInfo
     */
    protected void putDriverICCardInfoResultCache(String vid, DDriverInfo driverInfo) {
        driverICCardInfoResultCache.put(vid, driverInfo);
    }

    /**
     * 车辆里程计算
     *
     * @param latlon
     * @param lastCheckout
     * @p 里程=每次上传里程相加
     */
    public LatLonCheckout getMileageDistance(String vid, LatLonCheckout latlon, LatLonCheckout lastCheckout) {
        // Fills in latlon's mileage and shift flag against the previous accepted point
        // lastCheckout and returns latlon itself. Branches in order: a point already flagged 1
        // gets mileage 0; a point whose transformed coordinates fall outside longitude 73–136 or
        // latitude 3–54 is flagged 1 and keeps the previous total; with no previous point the
        // total starts at 0; a preset positive mileage is only rounded; otherwise the step
        // distance is tested against a speed limit.
        double mileageDistance;
        double maxDistance;
        //增加漂移检验1
        if (latlon.getShift_point() == 1) {//漂移
            latlon.setMileage(0);
        } else if (latlon.getEncryptLon() < 73.0 || latlon.getEncryptLon() > 136.0 ||
                latlon.getEncryptLat() < 3.0 || latlon.getEncryptLat() > 54.0) {//不在境内
            latlon.setShift_point(1);
            // An out-of-range point repeats the previous total, so the running mileage neither
            // jumps nor resets.
            latlon.setMileage(lastCheckout == null ? 0 : lastCheckout.getMileage());

        } else if (lastCheckout == null) {
            latlon.setMileage(0);

        } else {
        	//增加超速检验2
            if (latlon.getMileage() > 0) {
                // A positive preset mileage is only rounded, with no distance check.
                // doProcessGPSInfo and doProcessReplenishGPSInfo both preset 0, so their points
                // always take the distance path.
                latlon.setMileage(BytesUtil.formatMileageData(latlon.getMileage()));

            } else {
                mileageDistance = MileageDistanceByLnglat.distanceByLnglat(lastCheckout.getLon(), lastCheckout.getLat(), latlon.getLon(), latlon.getLat());//里程
                // middlespeed is 180 and times are in milliseconds, so the limit grows by
                // 180/3600000 = 0.00005 per ms. A 10 000 ms gap allows 0.5, so a step of 0.3 is
                // added while a step of 0.8 is flagged as drift.
                maxDistance = (latlon.getTime() - lastCheckout.getTime()) * (middlespeed / 3600000);
                // Equals maxDistance while middlespeed stays 180; it is only written to the
                // warning log.
                double maxDistanceAt180 = (latlon.getTime() - lastCheckout.getTime()) * 0.00005;
                // A previous time of 0 or an identical timestamp skips the test, so such steps are
                // always added. The absolute value lets an older point be compared against the
                // same bound.
                if (mileageDistance > Math.abs(maxDistance) && lastCheckout.getTime() != 0 && latlon.getTime() != lastCheckout.getTime()) {
                    log.warn("lost a strange point of "+vid+ " at " + latlon.getLat() + " " + latlon.getLon() + " vmileage " + Math.abs(maxDistanceAt180) + " mileage " + mileageDistance + " lasttime " + lastCheckout.getTime() + " thistime " + latlon.getTime() + "");
                    latlon.setShift_point(1);
                    // A drifting point is flagged 1 and carries the previous total unchanged.
                    latlon.setMileage(lastCheckout.getMileage());

                } else {
                    // Example: a previous total of 120.4 and a step of 0.3 give 120.7 before
                    // rounding.
                    double accumulate_mileage = mileageDistance + lastCheckout.getMileage();
                    latlon.setMileage(BytesUtil.formatMileageData(accumulate_mileage));
                }
            }
        }

        return latlon;
    }

    /**
     * 格式化经纬度坐标数据
     */
    public static double formatLonLatData(double formatData) {
        // Rounds to six decimal places through a text round trip; DecimalFormat rounds half-even
        // by default, so 39.1234567 becomes 39.123457.
        DecimalFormat df = new DecimalFormat("###.000000");
        return Double.valueOf(df.format(formatData));
    }

    /**
     * 格式化里程、油耗数据
     */
    public static double formatDoubleData(double formatData) {
        // Same six-decimal rounding as formatLonLatData, used for mileage and oil values.
        DecimalFormat df = new DecimalFormat("###.000000");
        return Double.valueOf(df.format(formatData));
    }

    /**
     * 设置定位终端信息
     */
    public void getGPSTerminalInfo(DCommandInfo commandInfo) {

        // The local cache is checked first and the shared cache is the fallback, keyed by integer
        // vid. A miss in both is answered with result 1.
        GpsInfoFromTerminal gpsInfo = (GpsInfoFromTerminal)LocalCacheManager.getCache("getLastGpsInfo").get(commandInfo.getVehicleId());
        // The shared-cache fallback parses the vid as an int, so a non-numeric vid throws
        // NumberFormatException here.
        if (gpsInfo == null) {
            gpsInfo = (GpsInfoFromTerminal) lastGpsCache.get(Integer
                    .parseInt(commandInfo.getVehicleId()));
        }

        DTerminalCommandResponse dtcr = new DTerminalCommandResponse(); //定位终端信息
        dtcr.setCmdID(commandInfo.getCmdID());
        long seqID = commandInfo.getSeqID();
        dtcr.setSeqID(seqID);
        dtcr.setVid(commandInfo.getVehicleId());
        // Result 0 means answered; only the no-position case below changes it to 1.
        dtcr.setResult(0);

        if (gpsInfo == null) {
            dtcr.setResult(1);
            dtcr.setContent("没有车辆的最后位置");
        } else if (commandInfo.getCmdID() == 1) {  //请求位置信息，时间取当前系统时间
            // For command 1 the reply is "lat,lon,altitude,speed,direction,time,status"; the time
            // comes from the server clock, not from the fix.
            Date time = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sTime = format.format(time);
            // Latitude comes before longitude, both rounded to six decimals, and the status word
            // comes from getStatusDescription.
            String siteResponse = formatLonLatData(gpsInfo.getLatitude()) + "," + formatLonLatData(gpsInfo.getLongitude()) + "," + gpsInfo.getAltitude() + "," + gpsInfo.getSpeed() + "," + gpsInfo.getDirection() + "," + sTime + "," + getStatusDescription(gpsInfo.getSpeed());
            dtcr.setContent(siteResponse);
        } else if (commandInfo.getCmdID() == 552) { //查询里程信息
            // A mileage of zero is reported as the terminal not uploading mileage, not as 0 km.
            double mileage = formatDoubleData(gpsInfo.getMileage());
            if (mileage == 0) {
                dtcr.setContent("终端不上传里程");
            } else {
                dtcr.setContent("里程为：" + String.valueOf(mileage) + "公里");
            }
        } else { //查询油量信息
            // Any command other than 1 and 552 is answered with the oil reading; zero again means
            // the terminal does not upload it.
            double oil = formatDoubleData(gpsInfo.getOil());
            if (oil == 0) {
                dtcr.setContent("终端不上传油量");
            } else {
                dtcr.setContent("油量为：" + String.valueOf(oil) + "升");
            }
        }
        // The answer is stored before the timeout entry is removed. Invalidation is an explicit
        // removal, so the listener, which reacts only to EXPIRED, does not overwrite the answer
        // with a timeout.
        putCommandResponseCache(String.valueOf(seqID), dtcr);
        //删除guava对应的缓存
        deleteGuavaCache(dtcr.getVid() + "_" + seqID);
    }

    /**
     * 车辆终端上线，在线状态记录与推送文本
     *
     * @param vechileID
     * @param gpsInfo
     */
    protected void vehicleOnlinePushWeb(String vechileID, GpsInfoFromTerminal gpsInfo) {
        // Builds an online record (flag 1) for vechileID. When a last position exists the record
        // is copied from it; otherwise it holds only vid, plate and current time. The vid is then
        // registered with ServiceCallbackRegister and the record is stored in the shared
        // on/off-line cache.
        DOnOffLineInfo lineInfo = new DOnOffLineInfo();
        if (gpsInfo != null) {
            lineInfo.setAddress(gpsInfo.getAddress());
            lineInfo.setAltitude(gpsInfo.getAltitude());
            lineInfo.setDriver(gpsInfo.getDriver());
            lineInfo.setFlag(1);
            lineInfo.setLatitude((float) gpsInfo.getLatitude());
            lineInfo.setLongitude(gpsInfo.getLongitude());
            lineInfo.setTerminalId(gpsInfo.getTerminalCode());
            lineInfo.setPlate(gpsInfo.getPlain());
            lineInfo.setSim(gpsInfo.getSim());
            lineInfo.setTime(new Timestamp(System.currentTimeMillis()));
            // vechileID must be numeric; parseInt throws otherwise and nothing is stored.
            lineInfo.setVehicleId(Integer.parseInt(vechileID));
        } else {
            lineInfo.setFlag(1);
            lineInfo.setVehicleId(Integer.parseInt(vechileID));
            try {
                // Element 1 of the vehicle relation is the plate; an unknown vid leaves the plate
                // unset.
                lineInfo.setPlate(getRelationByVid(vechileID)[1]);
            } catch (NoVehicleException e) {
                e.printStackTrace();
            }
            lineInfo.setTime(new Timestamp(System.currentTimeMillis()));
        }
        try {
            // Registration failures are printed and do not stop the cache write below.
            ServiceCallbackRegister register = ServiceCallbackRegister.getInstance();
            if (register != null) {
                register.regeister(vechileID);
            }
        } catch (KeeperException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Keyed by the Integer vid here, while putOnOffLineCache keys by the String vid, so the
        // two write different entries.
        onOffLineCache.put(Integer.parseInt(vechileID), lineInfo);
    }

    public static AtomicInteger hello = new AtomicInteger();

    /**
     * Static, so one lock serialises the cache updates in doProcessGPSInfo across all vehicles and
     * all handler instances in the JVM.
     */
    public static ReentrantLock lock = new ReentrantLock();

    /**
     * 判断车辆编号是否在圆形缓存中
     * 车辆编号来源圆信息
     *
     * @param vid
     * @return
     */
    protected boolean containCircleVehicleListCache(String vid) {
        boolean result = false;
        // The local set cache is filled on first use only; later changes to the shared lists are
        // seen only if loadLocalCircleVehicle is called again.
        if (circleVehicleLocalCache == null) {
            circleVehicleLocalCache = LocalCacheManager
                    .getCache("_circleVehicleCache");
            loadLocalCircleVehicle((HashSet<String>) upperFormIDListCache
                    .get("circleList"));
        }
        // Returns true as soon as any platform's vid set contains vid; with no platforms loaded
        // the result is false.
        Iterator iterator = circleVehicleLocalCache.keySet().iterator();
        while (iterator.hasNext()) {
            HashSet<String> vidLocalSet = (HashSet<String>) circleVehicleLocalCache
                    .get(iterator.next());
            result = vidLocalSet.contains(vid);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * 取得当前车辆最新的位置信息
     *
     * @param vid
     * @return
     */
    protected GpsInfoFromTerminal gpsCurrentLocationCache(int vid) {
        // Reads the same shared cache as getLastGpsInfo, but takes the vid as an int instead of
        // parsing a string.
        return (GpsInfoFromTerminal) gpsCurrentLocationCache.get(vid);
    }

    /**
     * 查询终端标记缓存，取值成功返回1，出现异常返回2
     *
     * @param terminalID
     * @return
     */
    protected int getTerminalFlagCache(String terminalID) {
        // The fetched value is discarded: only whether get throws decides between 1 and 2.
        try {
            terminalFlagCache.get(terminalID);
            return 1;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * 保存车辆第一次访问缓存
     *
     * @param vehicle_id
     * @param firstAccessTime
     */
    protected void putFirstAccessTimeCache(String vehicle_id, Long firstAccessTime) {
        this.firstAccessTimeCache.put(vehicle_id, firstAccessTime);
    }

    /**
     * 获取车辆第一次访问缓存时间
     *
     * @param vehicle_id
     * @return
     */
    protected Long getFirstAccessTimeCache(String vehicle_id) {
        // Returns null when vid has no first access yet; doProcessGPSInfo treats that as a hold
        // time of 0.
        return (Long) this.firstAccessTimeCache.get(vehicle_id);
    }

    /**
     * 车辆在线缓存
     *
     * @param vid
     * @param info
     */
    protected void putOnOffLineCache(String vid, DOnOffLineInfo info) {
        onOffLineCache.put(vid, info);
    }

    /**
     * 链路ID和车辆编号应答
     *
     * @param sk
     * @param vid
     */
    protected void putSkVidCache(String sk, String vid) {
        skVidCache.put(sk, vid);
    }

    /**
     * 取得车辆应答里最新位置信息
     *
     * @param vid
     * @return
     */
    protected GpsInfoFromTerminal getLastGpsInfo(String vid) {
        // vid must parse as an int, or NumberFormatException is thrown.
        return (GpsInfoFromTerminal) lastGpsCache.get(Integer.parseInt(vid));
    }

    public Callable<Object> getProtocolReceivceCallable(Map<String, Object> data) {
        // Wraps data so a thread pool can run disassembly; the callable answers true whenever
        // disassembly returns without throwing.
        return new InnerProtocolReceiveCallable(data);
    }

    public Callable<Object> getTerminalCommandCallable(Map<String, Object> data) {
        // The callable's result is whatever sendTerminalCommand returns.
        return new InnerTerminalCommandCallable(data);
    }

    protected class InnerProtocolReceiveCallable implements Callable<Object> {

        private Map<String, Object> data;

        protected InnerProtocolReceiveCallable(Map<String, Object> data) {
            this.data = data;
        }

        @Override
        public Object call() throws Exception {
            disassembly(data);
            return true;
        }
    }

    protected class InnerTerminalCommandCallable implements Callable<Object> {

        private Map<String, Object> data;

        protected InnerTerminalCommandCallable(Map<String, Object> data) {
            this.data = data;
        }

        @Override
        public Object call() throws Exception {
            return sendTerminalCommand(data);
        }
    }


    public InnerProtocolReceiveRunnableFactory getInnerProtocolReceiveRunnableFactory() {
        return new InnerProtocolReceiveRunnableFactory();
    }

    public class InnerProtocolReceiveRunnableFactory implements FixRunnableFactory {

        @Override
        public FixRunnable getFixRunnable() {
            // Each runnable casts its argument to a Map and passes it to accessDataHandle,
            // dropping the boolean result; a non-Map argument throws ClassCastException.
            return new FixRunnable() {
                @Override
                public void run(Object data) {
                    accessDataHandle((Map<String, Object>) data);
                }
            };
        }

    }

    /**
     * Synchronized on this handler. For each platform ID string, the config is fetched by integer
     * ID and its integer vehicle IDs are copied as strings, so they match the String vids checked
     * in containCircleVehicleListCache. Platforms with no config or no vehicle list are skipped.
     * circleVehicleLocalCache must already be set, as containCircleVehicleListCache does before
     * calling.
     */
    public synchronized void loadLocalCircleVehicle(HashSet<String> list) {
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String plateID = iterator.next();
                SUpPlateformConfig config = (SUpPlateformConfig) circleVehicleListCache
                        .get(Integer.parseInt(plateID));
                log.debug("TT809 id " + plateID + " config is " + config);
                if (config != null) {
                    HashSet<Integer> carList = config.getVehicleIdList();
                    if (carList == null) {
                        continue;
                    }
                    Iterator<Integer> iter = carList.iterator();
                    HashSet<String> hashSet = new HashSet<String>();
                    while (iter.hasNext()) {
                        hashSet.add(String.valueOf(iter.next()));
                    }
                    // Replaces any earlier set for the platform; platforms dropped from the list
                    // keep their old entries.
                    circleVehicleLocalCache.put(plateID, hashSet);
                }
            }
        }
    }

    public void putSendTerminalCommand(String vehicleId, DCommandInfo commandInfo) {
        // The key should be "vid_seqID", the form deleteGuavaCache invalidates. Writing under an
        // existing key restarts the 40 s expiry and replaces the old command, and the old command
        // gets no timeout answer.
        vehicleCommandResponseTimeoutGuavaCache.put(vehicleId, commandInfo);
    }


    /**
     * 每辆车指令响应超时缓存，过期时回写超时应答
     *
     * @return
     */
    public LoadingCache<String, DCommandInfo> putSendTerminalCommandResponse() {
        // Holds at most 50 000 pending commands for 40 s after each write. Only EXPIRED removals
        // produce a timeout answer, so explicit invalidation, replacement and size eviction are
        // silent.
        LoadingCache<String, DCommandInfo> cache = CacheBuilder.newBuilder().maximumSize(50000).expireAfterWrite(40, TimeUnit.SECONDS)
                .removalListener(new RemovalListener<String, DCommandInfo>() {
                    public void onRemoval(RemovalNotification<String, DCommandInfo> notification) {
                        if ("EXPIRED".equals(notification.getCause().toString())) {
                            // Guava processes expiry lazily during cache activity, so without the
                            // timer's cleanUp this could fire long after 40 s.
                            sendTimeOutCommand(notification);
                        }
                    }
                })
                .build(
                        new CacheLoader() {
                            public Object load(Object key) throws Exception {
                                return key;
                            }
                        });
        return cache;
    }

    private void sendTimeOutCommand(RemovalNotification<String, DCommandInfo> notification) {
        // Writes a result-1 timeout answer under the command's sequence number so the waiting side
        // sees a failure; commands with ID 0x72 get no answer.
        DCommandInfo commandInfo = notification.getValue();
        log.debug("GuavaCache sendTerminalCommand TimeOut VehicleID : " + commandInfo.getVehicleId());
        DTerminalCommandResponse dtcr = new DTerminalCommandResponse();
        long seqID = commandInfo.getSeqID();
        dtcr.setSeqID(seqID);
        dtcr.setVid(commandInfo.getVehicleId());
        dtcr.setCmdID(commandInfo.getCmdID());
        dtcr.setContent("终端返回应答超时,请过1分钟再发送指令... ...");
        dtcr.setResult(1);
        if (dtcr.getCmdID() != 0x72) {
            putCommandResponseCache(String.valueOf(seqID), dtcr);
        }
    }

    /**
     * 收到指令应答后，删除对应的指令超时缓存
     *
     * @param vehicleID 车辆编号_流水号
     */
    public void deleteGuavaCache(String vehicleID) {
        // The log shows only the part before the first "_"; the invalidation uses the full key.
        log.debug("GuavaCache delete vehicleID: " + vehicleID.split("_")[0]);
        vehicleCommandResponseTimeoutGuavaCache.invalidate(vehicleID);
    }


    /**
     * 车辆指令超时处理定时器
     *
     * @param
     */
    public void vehicleCommandResponseTimeOut() {
        // First run after 20 s, then every 20 s, so an expired command is answered between 40 and
        // about 60 s after it was queued, unless other cache activity handles it sooner. new
        // Timer() starts a non-daemon thread.
        TimerTaskHandler timeOutTask = new TimerTaskHandler();
        Timer timer = new Timer();
        timer.schedule(timeOutTask, 20000, 20000);
    }

    public class TimerTaskHandler extends TimerTask {
        @Override
        public void run() {
            // Forces pending expirations, which runs the removal listener and sendTimeOutCommand
            // on this timer thread.
            vehicleCommandResponseTimeoutGuavaCache.cleanUp();
            log.debug("Guava TimerRefresh commandResponseTimeout cache ...  ... ");
        }
    }

    public String getStatusDescription(double speed) {
        // A speed of 5 or less counts as stopped; 5.1 counts as driving.
        if (speed <= 5) {
            return "停车";
        } else {
            return "行驶中";
        }
    }

    /**
     * 传入GPS时间，如果GPS时间超前系统时间18秒以上，则返回系统时间，否则返回GPS时间
     *
     * @param gpsTime 传入GPS时间
     * @return Date
     * @see
     */
    public static Date getBehindGPSTime(Date gpsTime) {
        Date currentDate = new Date();
        // Both times are cut to whole seconds first. With the server clock at 1000 s, a GPS time
        // of 1019 s is replaced by now, while 1018 s, or any past time, is kept.
        Long currentSecondsTime = currentDate.getTime() / 1000;
        Long gpsSecondsTime = gpsTime.getTime() / 1000;
        double countsGS = gpsSecondsTime - currentSecondsTime;
        if (countsGS > 18) {
            return currentDate;
        } else {
            return gpsTime;
        }
    }

    /**
     * 里程数据缓存获取
     *
     * @return
     */
    protected double getMileageStorageLocalCache(String vid) {
        // Casting the stored Object to double unboxes it, so an absent vid throws
        // NullPointerException; putMileageStorageLocalCache must run first.
        return (double) mileageStorageLocalCache.get(vid);
    }

    /**
     * 里程数据缓存保存
     *
     * @param vid
     * @param mileage
     */
    protected void putMileageStorageLocalCache(String vid, double mileage) {
        mileageStorageLocalCache.put(vid, mileage);
    }

    /**
     * @描述：车辆里程计算方法
     */
    public double computeDayMileage(String vid, double mileage) {
        // The "trigger" consumer is looked up on every call; a failure inside computeDayMileAge is
        // logged and reported as 0.
        ITriggerService tr = (ITriggerService) serviceManager.getConsumer("trigger");
        double result = 0;
        try {
            result = tr.computeDayMileAge(vid, mileage);
        } catch (Exception e) {
            log.warn("里程计算调用失败", e);
        }
        return result;
    }
    /**
     * @描述：车辆油量计算方法
     */
    public double computeOil(String vid, double mileage) {
    	// 0.1 is the factor when no cache yields a value. Lookup order is local vid entry, shared
    	// vid entry, local "0", then shared "0". Shared values are strings whose text before the
    	// first ";" is the factor. Example: a shared "0.08;…" gives 0.08, so a mileage of 100
    	// yields 8.
    	double param = 0.1;
    	try {
			if(oilParamCacheLocal.containsKey(vid)) {
				param= (Double) oilParamCacheLocal.get(vid);//获取本机缓存数据
			}else {
				Object paramstr = oilParamCache.get(vid);//第一次查询参数
				if(paramstr == null){
					if(oilParamCacheLocal.containsKey("0")){
						param= (Double) oilParamCacheLocal.get("0");//获取本机缓存默认数据
					}else{
						paramstr = oilParamCache.get("0");//第一次查询默认参数
						if(paramstr != null){	
							param = Double.valueOf(String.valueOf(paramstr).split(";")[0]);
						}
					}
				}else{
					// Only the part before the first ";" is parsed; a non-numeric part throws and
					// is caught below.
					param = Double.valueOf(String.valueOf(paramstr).split(";")[0]);
				}
			}
		} catch (Exception e) {
			// After a parse or cast failure, the factor keeps whatever value it held when the
			// exception occurred.
			log.warn("油量计算失败", e);
		}
    	// The factor is cached locally under vid even when it is the default, so later calls no
    	// longer consult the shared cache for this vid.
    	oilParamCacheLocal.put(vid, param);
        return mileage*param;
    }
    
    /**
     * 首次上报异常，异常类型信息收集
     */
    protected void putTerminalExceptionProcessHandlerCache(String key, String[]datas){
    	// The key is marked with 0 only after the trigger push succeeds, so a failed push is
    	// retried on the next call with the same key.
    	if(!terminalExceptionProcessHandlerCache.containsKey(key)){
    		try {
    			ITriggerService tr = (ITriggerService) serviceManager.getConsumer("trigger");
    			tr.putTerminalExceptionProcessHandlerCache(key, datas);
        		terminalExceptionProcessHandlerCache.put(key, 0);
	    	} catch (Exception e) {
				log.warn("异常信息无法推送", e);
	    	}
    	}
    }
    
    
    //最大容许速度目前设定为220km/h
    protected double highspeed = 220;
    /**
     * Used only by getMileageDistance as the drift-check speed; highspeed rejects whole packets,
     * while middlespeed only flags individual steps.
     */
    protected double middlespeed = 180;

    /**
     * 数据处理，返回true表示处理上传并保存成功
     *
     * @param gpsInfo
     * @param code
     * @return
     */
    protected boolean doProcessGPSInfo(GPSInfo gpsInfo, String code) {
        // Returns false when a packet is rejected for speed or diverted to
        // doProcessReplenishGPSInfo, and true otherwise. True is returned even if an exception cut
        // the sending short, because the outer catch only prints it and skips every later send.
        LonLat lnglat = new LonLat();
        // The transformed coordinates drive the range check in getMileageDistance and become the
        // record's elat/elon.
        lnglat = LngLatUtil.transform(gpsInfo.getLat(), gpsInfo.getLon(), lnglat);
        //保存车辆编号和链路编号
        putVidSocketCache(gpsInfo.getVehicleID(), code);

        String protocolType = gpsInfo.getVelstaType();
        String[] result_tmp;
        try {
            // An unknown vid keeps whatever terminal ID the packet carried.
            result_tmp = getRelationByVid(gpsInfo.getVehicleID());
            gpsInfo.setTerminalID(result_tmp[0]);
        } catch (NoVehicleException e) {
            e.printStackTrace();
        }
        try {
            // When element 3 of the terminal relation equals the packet's velstaType, 2^49 is
            // added to the alarm tag, which sets bit 49 if it was clear. A missing relation or
            // element only prints the exception.
            if (((String[]) relationCache.get(gpsInfo.getTerminalID()))[3].equals(protocolType)) {
                long alarm = gpsInfo.getAlarmTag();
                alarm += Math.pow(2, 49);
                gpsInfo.setAlarmTag(alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        double lastmileage = 0;
        try {

            // The candidate point always starts with mileage 0, so getMileageDistance computes its
            // step from coordinates.
            LatLonCheckout latlon = new LatLonCheckout();
            latlon.setLat(gpsInfo.getLat());
            latlon.setLon(gpsInfo.getLon());
            latlon.setEncryptLat(lnglat.getLatitude());
            latlon.setEncryptLon(lnglat.getLongitude());
            latlon.setMileage(0);
            latlon.setTime(gpsInfo.getgTime().getTime());
            GpsInfoFromTerminal lastGpsInfo = null;
            LatLonCheckout gps = null;
            String vid = gpsInfo.getVehicleID();



	            // Packets faster than highspeed are dropped before any cache write or send.
	            if (gpsInfo.getSpeed() > highspeed) {
	                return false;
	            } else {
	                lock.lock();
	                try {
	                    // First-access branch. It repeats for each packet until one passes the
	                    // drift check, because only then is the first-access time recorded.
	                    if (!judgeVehicleFirstAccessCache(vid)) {
	                        try {
	                            // Reads the shared last position, keyed by int vid; a failure is
	                            // printed and treated as no previous position.
	                            lastGpsInfo = getLastGpsInfo(vid);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        // Other-replenish packets (value 3) are handed off while the lock is
	                        // still held, and the method reports false.
	                        if(gpsInfo.getAreawarnValue() == 3){//其他补传
	                			doProcessReplenishGPSInfo(gpsInfo, code);
	                			return false;
	                		}
	                        if (lastGpsInfo == null) {
	                            // With no shared last position, the packet itself becomes the
	                            // reference point, so its own step is zero.
	                            LatLonCheckout llck = new LatLonCheckout();
	                            llck.setLat(latlon.getLat());
	                            llck.setLon(latlon.getLon());
	                            llck.setMileage(0);
	                            llck.setTime(latlon.getTime());
	                            llck.setShift_point(0);
	                            llck.setEncryptLat(latlon.getEncryptLat());
	                            llck.setEncryptLon(latlon.getEncryptLon());
	                            localLastGpsCache.put(vid, llck);
	                        } else {
	                            // Otherwise the shared last position seeds the reference and
	                            // brings its total mileage. Its raw coordinates also fill the
	                            // encrypted fields, and a missing GPS time falls back to now.
	                            LatLonCheckout llck = new LatLonCheckout();
	                            llck.setLat(lastGpsInfo.getLatitude());
	                            llck.setLon(lastGpsInfo.getLongitude());
	                            llck.setMileage(lastGpsInfo.getMileage());
	                            llck.setEncryptLat(lastGpsInfo.getLatitude());
	                            llck.setEncryptLon(lastGpsInfo.getLongitude());
	                            llck.setShift_point(0);
	                            
	                            llck.setTime(lastGpsInfo.getGpsTime() == null ? System.currentTimeMillis() :
	                                    lastGpsInfo.getGpsTime().getTime());
	                            localLastGpsCache.put(vid, llck);
	                        }
	                        if (localLastGpsCache.get(vid) != null) {
	                        	LatLonCheckout lonlat = (LatLonCheckout)localLastGpsCache.get(vid);
	                        	// A packet older than the reference is treated as replenished
	                        	// data: it is stored and forwarded with zero mileage and kept out
	                        	// of the running total.
	                        	if(lonlat.getTime() > gpsInfo.getgTime().getTime() 
	                        			|| gpsInfo.getAreawarnValue() == 3){
	                        		//补传包不参与运算,效验时间戳
	                        		doProcessReplenishGPSInfo(gpsInfo, code);
	                    			return false;
	                        	}
	                        }
	                        lastmileage = ((LatLonCheckout)localLastGpsCache.get(vid)).getMileage();
	                        gps = getMileageDistance(vid,
	                                latlon, (LatLonCheckout)localLastGpsCache.get(vid));
	                        if(gps == null){
	                        	return false;
	                        }
	                        // Only a point that does not drift is accepted as the new reference
	                        // and counted as the first access.
	                        if (gps.getShift_point() == 0) {
			               	    Calendar cal = Calendar.getInstance();
				           		SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");
				           		LatLonCheckout lonlat = (LatLonCheckout)localLastGpsCache.get(vid);
				           		lastmileage = lonlat.getMileage();
				           		
				           		long time = lonlat.getTime();
				           		cal.setTimeInMillis(time);
				           		// Days are compared as yyyyMMdd integers in the default time zone.
				           		// These grow with the calendar, so any later day gives a
				           		// difference of at least 1, even across a month end.
				           		int lastPoint_time = Integer.valueOf(dayformat.format(cal.getTime()));
				           		int thisPoint_time = Integer.valueOf(dayformat.format(gpsInfo.getgTime()));
				           		
				           		 //跨天时以上一点里程作为当日起始总里程
				           		 if(thisPoint_time - lastPoint_time >= 1){
				           			// On a new day, the previous total becomes the day's starting
				           			// total in both caches. On the same day, the shared starting
				           			// total is copied locally, or 0 when it is absent.
				           			totalMilageCache.put(vid,lastmileage);
				           			totalMilageWebCache.put(vid,lastmileage);
				           		 }else{
				           			 totalMilageCache.put(vid,totalMilageWebCache.get(vid) == null ? 0.0 : totalMilageWebCache.get(vid));
				           		 }
			                    localLastGpsCache.put(vid, gps);
			                    // Recording the first-access time moves later packets of this vid
			                    // to the steady branch and starts the hold-time clock.
			                    putFirstAccessTimeCache(vid, System.currentTimeMillis());
			                    //车辆初次进入推送再线信息给WEB
			                    vehicleOnlinePushWeb(vid, lastGpsInfo);
	                        }
	                    } else {
		                        // Steady branch: the same order check as above, against the
		                        // locally kept reference.
		                        if (localLastGpsCache.get(vid) != null) {
		                        	LatLonCheckout lonlat = (LatLonCheckout)localLastGpsCache.get(vid);
		                        	if(lonlat.getTime() > gpsInfo.getgTime().getTime() 
		                        			|| gpsInfo.getAreawarnValue() == 3){
		                        		//补传包不参与运算,效验时间戳
		                        		doProcessReplenishGPSInfo(gpsInfo, code);
		                    			return false;
		                        	}
		                        }
		                        // Without a reference, the day starts at 0 in both caches.
		                        if (localLastGpsCache.get(vid) == null) {
		                            lastmileage = 0;
		                            totalMilageCache.put(vid,lastmileage);
		                            totalMilageWebCache.put(vid,lastmileage);
		                        } else {
		                        	
				               	    Calendar cal = Calendar.getInstance();
					           		SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");
					           		LatLonCheckout lonlat = (LatLonCheckout)localLastGpsCache.get(vid);
					           		lastmileage = lonlat.getMileage();
					           		
					           		long time = lonlat.getTime();
					           		cal.setTimeInMillis(time);
					           		int lastPoint_time = Integer.valueOf(dayformat.format(cal.getTime()));
					           		int thisPoint_time = Integer.valueOf(dayformat.format(gpsInfo.getgTime()));
					           		
					           		 //跨天时以上一点里程作为当日起始总里程
					           		 if(thisPoint_time - lastPoint_time >= 1){
					           			// On a new day, the previous total becomes the starting
					           			// total; on the same day, the starting total is only reset
					           			// to 0 if none exists yet.
					           			totalMilageCache.put(vid,lastmileage);
					           			totalMilageWebCache.put(vid,lastmileage);
					           		 }else if(totalMilageCache.get(vid) == null){
					           			lastmileage = 0;
					           			totalMilageCache.put(vid,lastmileage);
					           			totalMilageWebCache.put(vid,lastmileage);
					           		 }
		                        }
		                        log.debug("得到lastmileage:" + lastmileage);
		                        gps = getMileageDistance(vid,
		                                latlon, (LatLonCheckout) localLastGpsCache.get(vid));
		                        if(gps == null){
		                        	return false;
		                        }
		                        // A drifting point leaves the reference unchanged, so the next
		                        // step is measured from the last good point.
		                        if (gps.getShift_point() == 0) {
		                            localLastGpsCache.put(vid, gps);
		                        }
	                    }
	                } finally {
	                    lock.unlock();
	                }
	                    //data store 数据流 GPSInfoFromTerminal
	                    gpsInfo.setHoldTime((int) ((System.currentTimeMillis() -
	                            (getFirstAccessTimeCache(vid) != null ?
	                                    getFirstAccessTimeCache(vid) : System.currentTimeMillis())) / 1000));
	
	                    // Work after the lock uses gps, the checked point, whether or not it
	                    // became the reference. The hold time set above is seconds since first
	                    // access, or 0 without one.
	                    gpsInfo.setElat(gps.getEncryptLat());
	                    gpsInfo.setElon(gps.getEncryptLon());
	                    try {
	                        gpsInfo.setVehicleNumber(getRelationByVid(vid)[1]);
	                    } catch (NoVehicleException e) {
	                        e.printStackTrace();
	                    }
	                    // A point flagged by the range or drift test carries the previous total,
	                    // or 0, so its record adds no distance.
	                    gpsInfo.setMileage(gps.getMileage());
	                    //计算当日行驶里程
	                     double dayMileage = gps.getMileage() - Double.valueOf(String.valueOf(totalMilageCache.get(vid) == null ? Double.valueOf(0.0) : totalMilageCache.get(vid)));
	                    // Example: a day-start total of 1200.5 and a current total of 1235.0 give
	                    // 34.5; with no start entry, the whole total counts.
	                    gpsInfo.setDayMileage(dayMileage);//当天里程
	                    // Day oil and total oil both use computeOil's per-vid factor, so 34.5 at
	                    // 0.1 gives 3.45.
	                    gpsInfo.setDayOilConsum(computeOil(vid,dayMileage));//当天油量
	                    gpsInfo.setAllOilConsum(computeOil(vid,gpsInfo.getMileage()));//总油量
	                    putMileageStorageLocalCache(vid, gps.getMileage());
	                    gpsInfo.setUploadType(UploadDataType.TIME.ordinal());
	                    // From here areawarnValue carries the drift flag: 0 for a normal point and
	                    // nonzero for a flagged one. The web, forwarding and alarm-centre sends
	                    // below all require 0.
	                    gpsInfo.setAreawarnValue(gps.getShift_point());
	                    //逆地址解析推送
	                    try {
	                        // The address is written into gpsInfo before any store receives it, so
	                        // the stored record carries it; a lookup failure is logged and
	                        // processing continues.
	                        sendToReverseAddress(gpsInfo);
	                    } catch (Exception e) {
	                        log.warn("", e);
	                    }
	                    // The flag string lists allowed bit numbers in the form ",i,"; the loop
	                    // below visits every set bit of the tag.
	                    String alarmFlag = AlarmFlagManager.getAlarmFlag(gpsInfo.getVehicleID());
	                    if (gpsInfo.getAlarmTag() > 0) {//alarm Tag
	                        // The bound is re-read on each pass after bits may have been cleared.
	                        // Example: tag 5 (bits 0 and 2) with flag ",2,": bit 0 is not listed
	                        // and is cleared, leaving 4, yet an AlarmInfo is still sent for bit 0
	                        // as well as for bit 2.
	                        for (int i = 0; Math.pow(2, i) <= gpsInfo.getAlarmTag(); i++) {
	                            if ((gpsInfo.getAlarmTag() >> i & 1) > 0) {
	                                if (!alarmFlag.contains("," + i + ",")) {
	                                    gpsInfo.setAlarmTag(gpsInfo.getAlarmTag() ^ (long) Math.pow(2, i));
	                                }
	                                AlarmInfo al = new AlarmInfo();
	                                al.setLat(gpsInfo.getLat());
	                                al.setLon(gpsInfo.getLon());
	                                al.setElat(gpsInfo.getElat());
	                                al.setElon(gpsInfo.getElon());
	                                al.setVehicleID(vid);
	                                al.setgTime(gpsInfo.getgTime());
	                                al.setAlt(gpsInfo.getAlt());
	                                al.setDirection(gpsInfo.getDirection());
	                                al.setSpeed(gpsInfo.getSpeed());
	                                al.setStatus(gpsInfo.getStatus());
	                                al.setLocationID(gpsInfo.getLocationID());
	                                al.setFuel(gpsInfo.getFuel());
	                                al.setDriveSpeed(0);
	                                // The bit index, padded by StringUtil.padding with "0" to
	                                // width 2, becomes the alarm type.
	                                al.setAlarmType(StringUtil.padding(String.valueOf(i), "0", 2));
	                                al.setDistance(gpsInfo.getMileage());
	                                al.setMileage(gpsInfo.getMileage());
	                                al.setUploadType(UploadDataType.ALARM.ordinal());
	                                try {
	                                    sendToAlarmDataStore(al);
	                                } catch (InterruptedException e) {
	                                    log.warn("", e);
	                                }
	                            }
	                        }
	                    }
	                    //信息提交datastore
	                    try {
	                        // The data store receives every point that was not rejected, normal or
	                        // flagged; a failed send is logged and does not stop the next one.
	                        sendToGpsDataStore(gpsInfo);
	                    } catch (Exception e) {
	                        log.warn("", e);
	                    }
	                    //上传区域信息
	                    try {
	                        sendToAreaQueryDataStore(gpsInfo);
	                    } catch (Exception e) {
	                        log.warn("", e);
	                    }
	
	                    try {
	                    	//只有正常包才向地图连发
	                    	if(gpsInfo.getAreawarnValue() == 0)
	                    		sendToWebConnect(gpsInfo);
	                    } catch (Exception e) {
	                        log.warn("", e);
	                    }

	                    //车辆实时上报 当前处理按北京与当前时间互减在1分钟内给于推送
	                    Date date_now = new Date();
	                    // Positive when the GPS time is ahead of the server clock; the test below
	                    // passes any past time and future times under 60 000 ms.
	                    long differentTime = gpsInfo.getgTime().getTime() - date_now.getTime();
	                    if (containCircleVehicleListCache(String.valueOf(vid))
	                    		&& gpsInfo.getAreawarnValue() == 0  
	                    		&& differentTime < 60000L) {
	
	                        String cphaocircle = null;
	                        log.debug("TTT8091");
	                        try {
	                            cphaocircle = getRelationByVid(vid)[1];
	                        } catch (NoVehicleException e) {
	                            e.printStackTrace();
	                        }
	                        float gpsSpeed = gpsInfo.getSpeed();
	                        // Clamping changes gpsInfo itself, so the alarm-centre request built
	                        // after this block also carries speeds capped at 160.
	                        if (gpsSpeed > 160) {
	                            gpsInfo.setSpeed(160);
	                        }
	                        float gpsdriveSpeed = gpsInfo.getDriveSpeed();
	                        if (gpsdriveSpeed > 160) {
	                            gpsInfo.setDriveSpeed(160);
	                        }
	                        // "2" stays as the colour if the relation lookup or Color.conColor
	                        // fails.
	                        String car_color = "2";
	                        try {
	                            car_color = Color.conColor(getRelationByVid(vid)[3]);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        // The forwarded text is plate;colour;the output of
	                        // RealGPSTo809Util.realGPSTo809, sent as command 0x14 for this vid.
	                        String circleVehicleContents = cphaocircle + ";" + car_color + ";" + RealGPSTo809Util.realGPSTo809(gpsInfo);
	                        T_Command command = new T_Command();
	                        // vid must be numeric, or parseInt throws and the outer catch skips
	                        // the remaining sends.
	                        command.setVid(Integer.parseInt(vid));
	                        command.setCommand(0x14);
	                        command.setParams(circleVehicleContents);
	                        log.debug("TT809 send All " + command.getCommand() + ":[" + command.getParams() + "]");
	                        IDataForwardService service = (IDataForwardService) serviceManager.getConsumer("dataForwardService");
	                        try {
	                            // A failure of the forwarding service is printed and logged at
	                            // debug level, and processing continues.
	                            service.sendTerminalCommand(command);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            log.debug("终端实时上报TTT8093平台发生异常(809服务没用启动)... ...");
	                        }
	                    }
	                    if(gpsInfo.getAreawarnValue() == 0){
		                    //最后发送给报警中心
		                    PushGPSDataRequest req = new PushGPSDataRequest();
		                    // The request ID is the current time in milliseconds, so two requests
		                    // in the same millisecond share an ID.
		                    req.setRequestID(String.valueOf(new Date().getTime()));
		                    req.setGpsinfo(gpsInfo);
		                    try {
		                        sendToAlarmConnect(req);
		                    } catch (InterruptedException e) {
		                        log.warn("", e);
		                    }
	                    }
	            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * 方法名称:doProcessReplenishGPSInfo
     * 方法描述: 其他补传
     */
    protected boolean doProcessReplenishGPSInfo(GPSInfo gpsInfo, String code) {
        // Stores and forwards a point without touching the running totals. The mileage check runs
        // only to set its flag, the local reference is never updated, and the record goes out with
        // zero mileage, day mileage and oil. Sends go only to reverse address, data store and area
        // query, never to web, alarm or forwarding. When doProcessGPSInfo calls this, the static
        // lock is still held.
        LonLat lnglat = new LonLat();
        lnglat = LngLatUtil.transform(gpsInfo.getLat(), gpsInfo.getLon(), lnglat);
        String vid = gpsInfo.getVehicleID();
       
        gpsInfo.setElat(lnglat.getLatitude());
        gpsInfo.setElon(lnglat.getLongitude());
        
        LatLonCheckout latlon = new LatLonCheckout();
        latlon.setLat(gpsInfo.getLat());
        latlon.setLon(gpsInfo.getLon());
        latlon.setEncryptLat(lnglat.getLatitude());
        latlon.setEncryptLon(lnglat.getLongitude());
        latlon.setMileage(0);
        latlon.setTime(gpsInfo.getgTime().getTime());
		// Packet value 3 maps to flag 3, 1 to flag 1, and anything else to 2. getMileageDistance
		// may still turn 2 or 3 into 1 if the point is out of range or drifts, and a flag of 1
		// gives mileage 0 straight away.
		if(gpsInfo.getAreawarnValue() == 3){//其他补传
			 latlon.setShift_point(3);
		}else if(gpsInfo.getAreawarnValue() == 1){//虚拟补传
			 latlon.setShift_point(1);
		}else{//真实补传
			 latlon.setShift_point(2);
		}
		LatLonCheckout gps = null;
		// The same highspeed cut applies, so a replenished point that is too fast is not stored at
		// all.
		if (gpsInfo.getSpeed() > highspeed) {
	        return false;
	    } else {
	    	// A missing reference is allowed: getMileageDistance then sets mileage 0 and keeps the
	    	// flag unless the point is out of range.
	    	gps = getMileageDistance(vid, latlon, (LatLonCheckout) localLastGpsCache.get(vid));
            if(gps == null){
            	return false;
            }
	    }
        try {
            gpsInfo.setVehicleNumber(getRelationByVid(vid)[1]);
        } catch (NoVehicleException e) {
            e.printStackTrace();
        }
        // The computed mileage is discarded; only the flag from gps is kept, in areawarnValue
        // below.
        gpsInfo.setMileage(0);
        //计算当日行驶里程
         double dayMileage = 0;
        gpsInfo.setAreawarnValue(gps.getShift_point());
        gpsInfo.setDayMileage(dayMileage);//当天里程
        gpsInfo.setDayOilConsum(0);//当天油量
        gpsInfo.setAllOilConsum(0);//总油量
        //逆地址解析推送
        try {
            sendToReverseAddress(gpsInfo);
        } catch (Exception e) {
            log.warn("", e);
        }
        //信息提交datastore
        try {
            sendToGpsDataStore(gpsInfo);
        } catch (Exception e) {
            log.warn("", e);
        }
        //上传区域信息
        try {
            sendToAreaQueryDataStore(gpsInfo);
        } catch (Exception e) {
            log.warn("", e);
        }
        // Returns true even when sends failed, since each failure is only logged.
        return true;
    }
}
