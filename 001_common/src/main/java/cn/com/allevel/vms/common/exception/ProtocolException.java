/*
 * Checked base type; catching it also catches the Check, Escape, Pack, ProcessNotFound and Unpack
 * subtypes.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 针对所有协议处理过程中出现的异常情况进行捕获，以满足指定的业务需求
 * 
 *
 */
public class ProtocolException extends Exception{

	private static final long serialVersionUID = -6948446912032671819L;

	public ProtocolException(String msg){
		super(msg);
	}
}
