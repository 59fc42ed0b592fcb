/*
 * Checked exception with a message only; it adds no fields or behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 车机没有SIM卡的错误
 *
 */
public class NoSimCardException extends Exception{

	private static final long serialVersionUID = 3926821802121035427L;

	public NoSimCardException(String msg){
		super(msg);
	}
}
