package cn.com.allevel.vms.common;

/**
 * 主控接口，提供组件通用接口包括组件的初始化，启用等
 * Interface which is main controller of common
 */
public interface IServer {

    /**
     * 启动公共
     * Method which start server
     */
    public boolean start();

    /**
     * 初始化公共
     * Method which init server
     * @param params  String[]
     * params[0] the path of server,params[1] config file name
     */
    public boolean init(String[] params);

    /**
     * 停止公共所有组件
     */
    public boolean stop();
}
