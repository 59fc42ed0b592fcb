package cn.com.allevel.vms.common;

/**
 * 命令解析接口
 * Interface which is use to parse command send over the bus
 */
public interface ICommandParser {

    /**
     * 解析命令
     *
     * @deprecated
     * @param command String
     */
    @Deprecated
    public void parseCommand(String command);
}
