package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.messagebus.BusManager;

import java.util.concurrent.ExecutorService;

/**
 * 组件的目标处理器
 * Interface which realize by those class which used to handle message over bus
 */
public interface ITarget {

    /**
     * 目标处理方法，一般用来响应连接点消息。
     * Method which Realize by other class handle command
     *
     * @param data Object
     * @param connectName String
     */
    public void dataHandle(Object data, String connectName);

    /**
     *
     * @param cacheManager ICacheManager
     * @param busManager BusManager
     * @param poolManager IPoolManager
     * @param ex ExecutorService
     * @param dh Object
     * @param connectName String
     * @return boolean
     */
    public boolean init(ICacheManager cacheManager, BusManager busManager,
                        IPoolManager poolManager, ExecutorService ex,
                        Object dh, String connectName);
}
