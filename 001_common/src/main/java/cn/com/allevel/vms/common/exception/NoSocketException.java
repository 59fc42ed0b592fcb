/*
 * Checked exception with a message only; it adds no fields or behavior.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 缺少SOCKET的错误
 */
public class NoSocketException extends Exception{
	private static final long serialVersionUID = 1006434724901810186L;

	public NoSocketException(String msg){
		super(msg);
	}
}
