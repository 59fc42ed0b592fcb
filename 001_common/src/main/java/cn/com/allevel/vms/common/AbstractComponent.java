/*
 * Loads a component's own XML settings, builds its thread pools from them, and turns each
 * configured listener element into a ConnectListener bound to a reflectively created ITarget. A
 * listener is either message-driven or timer-driven. The host sets the bus, cache, pool and
 * service managers and calls setName before init, because init renames the listener pool entry
 * with the name setName derives. initListener must then succeed for start to launch anything.
 * start submits message listeners to that renamed pool and arms the timers of timed listeners;
 * stop halts both kinds and then shuts down the component's ThreadStrategy.
 */
package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.service.IServiceManager;
import cn.com.allevel.vms.common.threadpool.ThreadStrategy;
import cn.com.allevel.vms.common.util.xml.XmlElement;
import cn.com.allevel.vms.common.util.xml.XmlException;
import cn.com.allevel.vms.common.util.xml.XmlParser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公共的组件,提供公采系统组件的通用功能
 * Abstract Class which is Extends by component Class
 */
public class AbstractComponent implements IComponent {
    private static Log log = LogFactory.getLog(AbstractComponent.class);

    protected BusManager busManager; // 总线管理器
    protected XmlParser xmlConfig; // xml解析器
    protected ThreadStrategy threadStrategy; // 线程管理器
    protected ICacheManager cacheManager; // 公共缓存管理器
    protected IPoolManager poolManager; // DB连接池管理器
    protected XmlElement rootElement; // 根元素
    protected ExecutorService ex;// 线程池
    protected IServiceManager serviceManager;
    protected Properties props;

    // 所绑定的监听器类(Target)
    private ITarget iTarget;
    /**
     * Holds the type 0 listeners; start submits them as Runnables to the listener pool and stop
     * ends their receive loops.
     */
    private LinkedList dataListener;// 消息监听类集合
    /**
     * Holds the type 1 and type 2 listeners; start arms them through setTimer and stop cancels
     * their timers.
     */
    private LinkedList timeListener;// 时间监听类集合

    private ConnectListener connectListener;// 监听器线程
    private Class adapter;
    private ConnectListener cl;
    /**
     * Becomes true only after initListener has handled every listener element without a class
     * loading failure; start and stop touch the listener lists only when it is true.
     */
    private boolean listenerExist = false; // 是否含有监听类

    private String cName;
    protected String threadConfig;
    private String ListenerThreadsPoolName = "ListenerThreadsPool";
    /**
     * Filled by setName; init uses it to rename the listener pool entry of threadConfig, and start
     * uses it to look that pool up.
     */
    private String ListenerThreadsPoolFullName = "";

    /**
     * 启动组件
     */
    public boolean start() {
        // If initListener has not succeeded, nothing is started, yet true is still returned.
        if (listenerExist) {
            // 消息监听类的启动
            ListIterator it = dataListener.listIterator();
            while (it.hasNext()) {
                // The pool is looked up under the name setName built, e.g.
                // ListenerThreadsPool_OrderComponent for a component class ending in
                // OrderComponent.
                threadStrategy.getThreadPoolImp(ListenerThreadsPoolFullName).submit((Runnable) it.next());
            }
            // 时间监听类的启动
            ListIterator it1 = timeListener.listIterator();
            while (it1.hasNext()) {
                ConnectListener cl = (ConnectListener) it1.next();
                // setTimer returns false without scheduling when a type 2 start time cannot be
                // parsed; that result is ignored here.
                cl.setTimer();
            }
            return true;
        }
        return true;
    }

    /**
     * 停止组件运行
     */
    public boolean stop() {
        if (listenerExist) {
            ListIterator it = dataListener.listIterator();
            while (it.hasNext()) {
                ConnectListener cl = (ConnectListener) it.next();
                cl.stop();
            }
            ListIterator it1 = timeListener.listIterator();
            while (it1.hasNext()) {
                ConnectListener cl = (ConnectListener) it1.next();
                cl.stop();
            }
        }
        // Runs even when no listeners exist, so init must already have created threadStrategy.
        threadStrategy.ShutDown();
        return true;
    }

    /**
     * 初始化组件
     */
    public boolean init(String[] params) {
        // params[0] is the full path of the component's XML file; if the file is missing, false is
        // returned before anything is parsed.
        try {
            xmlConfig = new XmlParser(new FileReader(params[0]));
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            rootElement = xmlConfig.parse();
            threadConfig = rootElement.getAttribute("threadConfig");
        } catch (XmlException e) {
            log.warn("", e);
            return false;
        }
        // Entries of threadConfig are separated by '|', and each entry is stored under its
        // position, so the first entry has key 0.
        String[] threadInfo = threadConfig.split("\\|");
        HashMap ThreadStrategyRef = new HashMap();
        String tmpThreadConfig;
        for (int i = 0; i < threadInfo.length; i++) {
            // Any entry containing the listener pool name gets its first comma-separated field
            // replaced by the per-component name, and the other fields are kept; after
            // setName("a.b.OrderComponent"), "ListenerThreadsPool,a,b" becomes
            // "ListenerThreadsPool_OrderComponent,a,b".
            if (threadInfo[i].indexOf(ListenerThreadsPoolName) != -1) {
                String[] tmpThreadInfos = threadInfo[i].split(",");
                tmpThreadConfig = "";
                for (int j = 0; j < tmpThreadInfos.length; j++) {
                    if (j == 0) {
                        tmpThreadConfig = this.ListenerThreadsPoolFullName;
                    } else {
                        tmpThreadConfig = tmpThreadConfig + "," + tmpThreadInfos[j];
                    }
                }
                ThreadStrategyRef.put(Integer.valueOf(i), tmpThreadConfig);
            } else {
                ThreadStrategyRef.put(Integer.valueOf(i), threadInfo[i]);
            }
        }
        // 初始化线程池管理
        threadStrategy = new ThreadStrategy(ThreadStrategyRef);
        XmlElement propXML = rootElement.getChildElement("properties");
        // props stays null when there is no properties element; each prop child supplies key and
        // value attributes, and a later duplicate key overwrites an earlier one.
        if (propXML != null) {
            props = new Properties();
            List<XmlElement> propsList = propXML.getChildElements("prop");
            for (XmlElement e : propsList) {
                props.setProperty(e.getAttribute("key"), e.getAttribute("value"));

            }

            return true;
        }
        return true;
    }

    public ExecutorService getEx() {
        return ex;
    }

    public void setEx(ExecutorService ex) {
        this.ex = ex;
    }

    /**
     * Does nothing here and reports success.
     */
    public boolean initService(Object dh) {
        return true;
    }

    public boolean initListener(Object dh) {
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.out.println(this.rootElement + "!!!!!!!!!!!!!!");
        List listenlist = rootElement.getChildElements("listener");
        dataListener = new LinkedList();
        timeListener = new LinkedList();
        int thdcount = 0;
        for (int i = 0; i < listenlist.size(); i++) {
            XmlElement commandElement = (XmlElement) listenlist.get(i);
            String connectName = commandElement.getAttribute("value");
            // taskCount, and likewise type, go through Integer.parseInt, so a missing or
            // non-numeric value throws NumberFormatException out of initListener.
            thdcount = Integer.parseInt(commandElement.getAttribute("taskCount"));
            String classname = commandElement.getAttribute("adaptername");
            String[] adapterName = classname.split("\\.");
            // 以类名最后一段作为该监听器专有线程池的名称
            String threadPoolName = adapterName[adapterName.length - 1] + "_ThreadsPool";
            // The pool is named after the last segment of adaptername: "a.b.OrderAdapter" gives
            // OrderAdapter_ThreadsPool, created with taskCount and handed to the target's init as
            // its ExecutorService. Two adapters with the same simple class name ask for the same
            // pool name.
            threadStrategy.createThreadPoolImp(threadPoolName, thdcount);
            // 监听器类型，0--消息监听，1--每隔一段时间执行，2--每天一定时间执行
            int type = Integer.parseInt(commandElement.getAttribute("type"));
            Long delay = Long.valueOf(0);
            Long period = Long.valueOf(0);
            // Type 1 calls the target's dataHandle with no data after delay milliseconds and then
            // every period milliseconds.
            if (type == 1) {// 判断type为定时启动
                delay = Long.parseLong(commandElement.getAttribute("delay"));
                period = Long.parseLong(commandElement.getAttribute("period"));
                try {
                    // Any class loading or instantiation failure returns false at once and leaves
                    // listenerExist false, so start launches none of the listeners already built.
                    adapter = Class.forName(classname);
                    iTarget = (ITarget) adapter.newInstance();
                    iTarget.init(cacheManager, busManager, poolManager, threadStrategy
                            .getThreadPoolImp(threadPoolName), dh, connectName);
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
                cl = new ConnectListener(type, delay.longValue(), period.longValue());
                cl.init(connectName, busManager, iTarget);
                log.info("listener时间驱动,connectName=" + connectName + ",delay=" + delay + ",period=" + period + ",classname="
                        + classname);
                timeListener.add(cl);
            } else if (type == 0) {
                // Type 0 receives messages from the bus connection named by the value attribute
                // and passes each one to the target.
                try {
                    // 监听器启动线程
                    adapter = Class.forName(classname);
                    iTarget = (ITarget) adapter.newInstance();
                    iTarget.init(cacheManager, busManager, poolManager, threadStrategy
                            .getThreadPoolImp(threadPoolName), dh, connectName);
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
                cl = new ConnectListener(type, 0, 0);
                cl.init(connectName, busManager, iTarget);
                dataListener.add(cl);
            } else if (type == 2) {
                // 定时执行
                period = Long.parseLong(commandElement.getAttribute("period"));
                try {
                    adapter = Class.forName(classname);
                    iTarget = (ITarget) adapter.newInstance();
                    iTarget.init(cacheManager, busManager, poolManager, threadStrategy
                            .getThreadPoolImp(threadPoolName), dh, connectName);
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
                // For type 2 the delay attribute is used as a time of day in HH:mm:ss, read in
                // GMT+08:00. setTimer first runs the target at that time, moving it to tomorrow if
                // it has already passed, and then repeats every period milliseconds. A type value
                // other than 0, 1 or 2 is skipped without error.
                cl = new ConnectListener(type, commandElement.getAttribute("delay"), period.longValue());
                cl.init(connectName, busManager, iTarget);
                timeListener.add(cl);
            }
        }
        // Only reached after every listener element has been processed.
        listenerExist = true;
        return true;
    }

    /**
     * 设置总线管理器
     *
     * @param busManager BusManager
     */
    public void setBusManager(BusManager busManager) {
        this.busManager = busManager;
    }

    /**
     * 设置缓存管理器
     *
     * @param cacheManager ICacheManager
     */
    public void setCacheManager(ICacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * 设置DB连接池管理器
     *
     * @param poolManager IPoolManager
     */
    public void setDBPoolManager(IPoolManager poolManager) {
        this.poolManager = poolManager;
    }

    /**
     * 发送错误信息
     *
     * @deprecated
     * @param errorInfo String
     */
    @Deprecated
    public void sendError(String errorInfo) {
        try {
            // Sends through the bus connection named alertConnect; an interrupt while sending is
            // logged and swallowed.
            busManager.getMessageConnect("alertConnect").sendMessage(errorInfo);
        } catch (InterruptedException e) {
            log.warn("", e);
        }
    }

    public void setName(String cName) {
        this.cName = cName;
        // Only the last dot-separated segment counts, e.g. "a.b.OrderComponent" yields
        // ListenerThreadsPool_OrderComponent.
        String[] tmpNames = cName.split("\\.");
        this.ListenerThreadsPoolFullName = (this.ListenerThreadsPoolName + "_" + tmpNames[tmpNames.length - 1]);
    }

    /**
     * Sets the same field as setEx.
     */
    public void setExecutorService(ExecutorService ex) {
        this.ex = ex;
    }

    public void setServiceManager(IServiceManager sM) {
        this.serviceManager = sM;
    }
}
