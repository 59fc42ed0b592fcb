/*
 * Subtype of ProtocolException, so a handler for ProtocolException also catches it; message only.
 */
package cn.com.allevel.vms.common.exception;

/**
 * 校验消息内容发生的异常
 */
public class ProtocolCheckExeption extends ProtocolException {

	private static final long serialVersionUID = 1384944382150764893L;

	public ProtocolCheckExeption(String msg){
		super(msg);
	}
}
