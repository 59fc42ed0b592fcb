/*
 * Reads the server XML at params[0] + params[1] and puts the host address and server name into the
 * log MDC. It then builds the server thread pools and bus connections, gets the DB pool manager
 * and, optionally, a remote service manager. Next it reflectively creates each configured
 * component, wires the shared managers into it and runs its init on a file under params[0] +
 * "component/". The list of component maps built here is the state that start and stop walk later,
 * so init must succeed first. stop raises the shared shutdown flag, stops each created component,
 * then shuts down the server pools.
 */
package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.datastore.DBCPPoolManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.service.IServiceManager;
import cn.com.allevel.vms.common.shutdown.ShutdownFlag;
import cn.com.allevel.vms.common.threadpool.ThreadStrategy;
import cn.com.allevel.vms.common.util.xml.XmlElement;
import cn.com.allevel.vms.common.util.xml.XmlParser;

import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

/**
 *主控类.
 * 包含:使用服务配置xml,初始化所有数据服务连接，初始化所有服务类，启动所有服务类的启动方法
 */
public abstract class MainServer implements IServer {
    private static Log log = LogFactory.getLog(MainServer.class);

    protected XmlParser xmlConfig; // xml解析器
    protected ThreadStrategy threadStrategy; // 线程管理器
    /**
     * One bus instance is passed to every component, so all of them share its connections.
     */
    protected BusManager bM = BusManager.getBusInstance(); // 消息总线管理器
    protected ICacheManager cM; // 公共缓存管理器
    protected IPoolManager pM; // DB连接池管理器
    protected IServiceManager sM;
    private String threadConfig;
    protected XmlElement rootElement;
    protected ExecutorService ex;// 线程池
    protected String[] connectName;// 连结点的名称
    private String serverName;
    protected String componentFilePath; //组件配置地址
    protected String serviceFilePath; // 服务配置路径
    protected String[] componentsNameString;
    /**
     * Each entry is a Map with keys name and fileName, plus Instance holding the AbstractComponent
     * once it has been created.
     */
    protected ArrayList components;//组件集合

    /**
     * 启动函数，遍历所有组件，依次调用其启动方法
     *
     * @return boolean
     */
    public boolean start() {
        // The components' own boolean results are ignored. The first exception ends the loop and
        // returns false, leaving later components unstarted. If init never ran, components is null
        // and the resulting exception also gives false.
        try {
            for (int i = 0; i < components.size(); i++) {
                Map map = (Map) components.get(i);
                AbstractComponent obj = (AbstractComponent) map.get("Instance");
                obj.start();
            }
            return true;
        } catch (Exception e) {
            log.warn("server common start failed", e);
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	/**
     * 初始化
     *
     * @param params String[]
     * @return boolean
     */
    public boolean init(String[] params) {
        // params[0] is the config root directory and is joined to file and folder names by plain
        // concatenation, so it must end with a path separator.
        try {
            // 初始化xml解析器
            xmlConfig = new XmlParser(new FileReader(params[0] + params[1]));
            // 解析xml
            rootElement = xmlConfig.parse();
            threadConfig = rootElement.getAttribute("threadConfig");
            this.serverName = rootElement.getAttribute("name");
            /* serverName，ip添加到MDC,用于日志的获取 */
            MDC.put("ip", InetAddress.getLocalHost().getHostAddress());
            // Stored in log4j's MDC so log layouts can print the ip and serverName values.
            MDC.put("serverName", serverName);
            // 初始化connectName
            List connectList = rootElement.getChildElements("connectname");
            for (int i = 0; i < connectList.size(); i++) {
                XmlElement xmlElementTem = (XmlElement) connectList.get(i);
                // Each connectname element replaces the array, so only the last one's
                // '|'-separated names are kept.
                connectName = xmlElementTem.getAttribute("value").split("\\|");
            }
            // 获取所有组件节点
            List componentList = rootElement.getChildElements("component");
            // 组件的集合(每个组件(Map)都包括name，fileName，Instance这三个属性的值，
            // 其中Instance的值是在服务启动初始化了组件后将值赋上的)
            components = new ArrayList();
            for (int i = 0; i < componentList.size(); i++) {
                XmlElement xmlElementTem = (XmlElement) componentList.get(i);
                //组件（Component）类名
                String componentName = xmlElementTem.getAttribute("name");
                //组件（Component）配置文件名称
                String componentFileName = xmlElementTem.getAttribute("fileName");
                Map componentbean = new HashMap();
                componentbean.put("name", componentName);
                componentbean.put("fileName", componentFileName);
                // Components are kept in document order, which is also the order in which they are
                // initialized, started and stopped.
                components.add(componentbean);

            }
            // 服务(service)集合
            XmlElement remoteServiceXml = rootElement.getChildElement("remoteServiceFacotry");
            String serviceFilename = null;
            String factoryString = null;
            // Without a remoteServiceFacotry element no service manager is created, and every
            // component receives a null sM.
            if (remoteServiceXml == null) {
                log.warn("remote server do not init !!");
            } else {
                serviceFilename = remoteServiceXml.getAttribute("filename");
                factoryString = remoteServiceXml.getAttribute("factoryClass");
            }


            // 初始化线程配置
            String[] threadInfo = threadConfig.split("\\|");
            HashMap ThreadStrategyRef = new HashMap();
            // Unlike AbstractComponent.init, every entry is stored unchanged under its index.
            for (int i = 0; i < threadInfo.length; i++) {
                ThreadStrategyRef.put(Integer.valueOf(i), threadInfo[i]);
            }
            // 初始化线程池管理
            threadStrategy = new ThreadStrategy(ThreadStrategyRef);
            // The pool built from the first threadConfig entry (key 0) becomes ex.
            ex = threadStrategy.getThreadPoolImp(0);
            // 初始化连接名称(公共配置文件里的连结名)
            bM.initMessageConnects(new String[]{"warn_data", "info_data", "error_data", "trace_data", "grizzly_data",
                    "alertConnect", "sendtoComponent", "collectStatus"});
            // The fixed connections are registered first, then the names taken from the last
            // connectname element.
            if (connectName != null) {// 把公共配置里的部分连结名也加入
                bM.initMessageConnects(connectName);
            }
            
            // 初始化DB连接池管理器

             pM = DBCPPoolManager.getPoolManager(params[0]);
             serviceFilePath = null;
             // service 配置指定为接口实现（工厂）时，调用工厂中init方法来初始化服务
             // 根据rootElement中的remoteServiceFacotry标签标识
             if(factoryString != null){
            	 // 通过factoryString这个classname初始化sm服务类，即serviceManager(初始化的Class)
            	 // 初始化service配置规则
                 sM =  (IServiceManager)Class.forName(factoryString).newInstance();
             
	             // The service config is read from params[0] + "dubbo/" + filename; an exception
	             // from sM.init is only logged, so init carries on with that manager.
	             serviceFilePath = params[0] + "dubbo/";
	             // 根据公共模块的配置文件存放的根目录和服务配置文件存放的目录dubbo，并带上服务配置文件serviceFilename来初始化服务
	             // RPC服务初始化
	           
	                try {
	                    sM.init(new String[]{serviceFilePath+serviceFilename});
	                } catch (Exception e) {
	                    log.error("serviceManager init failed", e);
	                }
            }

            /* 初始化业务模块，通过二级模块xml进行初始化工作 */
            componentFilePath = params[0] + "component/";
            // 组件Map
            Map map = null;
            Class cl = null;
            // Filled in the same order as components, so index i names the class of the i-th
            // component.
            componentsNameString = new String[components.size()];
            // 依次对各个组件进行初始化
            for (int i = 0; i < components.size(); i++) {
                // Each class needs a no-argument constructor and must be an AbstractComponent; a
                // failed cast throws ClassCastException, which the outer handler catches. Instance
                // is stored before the setup calls, so stop can still reach a component whose own
                // init later fails.
                map = (Map) components.get(i);
                try {
                	System.out.println("1111111133333");
                    componentsNameString[i] = (String) map.get("name");
                    log.debug(componentsNameString[i]);
                    System.out.println("111111112");
                    // 通过componentsNameString[i]这个classname初始化cl类，即组件类
                    cl = Class.forName(componentsNameString[i]);
                    System.out.println("111111113");
                    // 子组件配置文件名称
                    String fileName = (String) map.get("fileName");
                    // 初始化cl类，即初始化组件类
                    AbstractComponent obj = (AbstractComponent) cl.newInstance();
                    // 将初始化好的组件放到map中，名称为Instance
                    map.put("Instance", obj);
                    // All managers and the name are set before obj.init. A bus connection named
                    // after the component class is also registered first, so it exists before the
                    // component initializes.
                    System.out.println("111111114");
                    // 以下是对组件类进行初始化操作
                    // 设置组件使用的总线管理器
                    obj.setBusManager(bM);
                    // 设置组件使用的缓存管理器
                    obj.setCacheManager(cM);
                    // 设置组件使用的DB连接池管理器
                    obj.setDBPoolManager(pM);
                    // 设置组件名称
                    obj.setName(componentsNameString[i]);
                    // 设置服务
                    obj.setServiceManager(sM);
                    // 将所有组件的返回结果的连接点加入消息总线中
                    bM.initMessageConnects(new String[]{componentsNameString[i]});
                    System.out.println("11111111");
                    // 最后初始化组件
                    boolean initialized = obj.init(new String[]{componentFilePath + fileName});
                    System.out.println("22222222");
                    if (initialized) {
                        log.info("组件" + componentsNameString[i] + "初始化成功");
                    } else {
                        log.info("组件" + componentsNameString[i] + "初始化失败");
                        return false;
                    }
                } catch (ClassNotFoundException e) {
                    log.warn("", e);
                    return false;
                } catch (InstantiationException e) {
                    log.warn("", e);
                    return false;
                } catch (IllegalAccessException e) {
                    log.warn("", e);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any other exception, such as a missing server file, an unresolvable local host or a
            // failed cast, ends init with false.
            log.error("server common init failed", e);
            return false;
        }
    }

    /**
     * 停止服务
     *
     * @return boolean
     */
    @SuppressWarnings("rawtypes")
	public boolean stop() {
        // With ShutdownFlag true an interrupted listener loop ends.
        ShutdownFlag.shutdownFlag = true;
        Map map = null;
        for (int i = 0; i < components.size(); i++) {
            map = (Map) components.get(i);
            AbstractComponent obj = (AbstractComponent) map.get("Instance");
            // Components never created, because init stopped early, have no Instance and are
            // skipped.
            if (obj != null) {
                obj.stop();
            }
        }
        // The server pools are shut down only after every created component has stopped.
        threadStrategy.ShutDown();
        return true;
    }

    /**
     * 获取组件集合
     *
     * @return ArrayList
     */
    public ArrayList getComponents() {
        // Returns the field itself, so callers see and can change the same maps that start and
        // stop use.
        return components;

    }
}
