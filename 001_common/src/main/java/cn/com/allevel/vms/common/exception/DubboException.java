/*
 * Checked exception with a message only; it adds no fields or behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * dubbo基本异常类
 *
 */
public class DubboException extends Exception{

	private static final long serialVersionUID = 2102346781461568516L;

	public DubboException(String msg){
		super(msg);
	}
}
