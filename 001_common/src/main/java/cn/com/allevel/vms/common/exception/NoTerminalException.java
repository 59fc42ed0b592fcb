/*
 * Checked exception that carries only a message string and adds no further behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 待对接车辆没有终端的异常
 *
 */
public class NoTerminalException extends Exception{

	private static final long serialVersionUID = -385184572468680636L;

	public NoTerminalException(String msg){
		super(msg);
	}
}
