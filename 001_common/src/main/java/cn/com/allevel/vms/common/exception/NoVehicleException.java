/*
 * Checked exception that carries only a message string and adds no further behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 待对接的车辆在车机中不存在异常
 *
 */
public class NoVehicleException extends Exception{

	private static final long serialVersionUID = -2956930551663797911L;

	public NoVehicleException(String msg){
		super(msg);
	}
}
