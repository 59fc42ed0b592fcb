/*
 * Service contract that takes one T_Command to send onward and returns nothing.
 */
package cn.com.allevel.vms.api.dataforward;

/**
 * 809 数据转发服务
 */
public interface IDataForwardService {

	void sendTerminalCommand(T_Command command);
}
