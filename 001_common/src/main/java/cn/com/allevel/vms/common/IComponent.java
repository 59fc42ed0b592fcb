package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.messagebus.BusManager;

/**
 * 组件接口。
 */
public interface IComponent {

    /**
     * 启动组件
     *
     * @return boolean
     */
    public boolean start();

    /**
     * 停止组件运行
     *
     * @return boolean
     */
    public boolean stop();

    /**
     * 初始化组件
     *
     * @param params String[]
     *            定义组件初始化参数
     * @return boolean
     */
    public boolean init(String[] params);

    /**
     * 设置总线管理器
     *
     * @param busManager BusManager
     */
    public void setBusManager(BusManager busManager);

    /**
     * 设置缓存管理器
     *
     * @param cacheManager ICacheManager
     */
    public void setCacheManager(ICacheManager cacheManager);

    /**
     * 设置DB连接池管理器
     *
     * @param poolManager IPoolManager
     */
    public void setDBPoolManager(IPoolManager poolManager);

    /**
     * 发送错误信息
     *
     * @deprecated
     * @param errorInfo String
     */
    @Deprecated
    public void sendError(String errorInfo);

    /**
     * 设置组件名称
     *
     * @param componentName String
     */
    public void setName(String componentName);
}
