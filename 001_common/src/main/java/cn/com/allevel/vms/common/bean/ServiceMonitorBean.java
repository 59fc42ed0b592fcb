/*
 * Declares a paired lifecycle contract: start and stop take no arguments and return nothing.
 */
package cn.com.allevel.vms.common.bean;

/**
 * @Description: 服务基本接口，用于统一管理服务组件或者类的生命周期
 */

public interface ServiceMonitorBean {
    public void start();

    public void stop();
}
