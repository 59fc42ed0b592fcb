/*
 * Checked exception that carries only a message string and adds no further behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 服务器数据结果不匹配异常，进行报错记录
 */
public class DataUnexpectedException extends Exception{


	private static final long serialVersionUID = 1323865199040371057L;

	public DataUnexpectedException(String msg)	{
		super(msg);
	}
}
