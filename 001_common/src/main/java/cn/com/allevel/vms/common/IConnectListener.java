package cn.com.allevel.vms.common;

import cn.com.allevel.vms.common.messagebus.BusManager;

/**
 * Connect Listener
 * 连接点监听器
 */
public interface IConnectListener extends Runnable {

    /**
     * 初始化
     *
     * @param connectName String
     * @param busManager BusManager
     * @param target ITarget
     * @return boolean
     */
    public boolean init(String connectName, BusManager busManager, ITarget target);

    /**
     * 停止
     *
     * @return boolean
     */
    public boolean stop();
}
