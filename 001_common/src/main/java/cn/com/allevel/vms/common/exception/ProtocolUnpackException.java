/*
 * Subtype of ProtocolException, so a handler for ProtocolException also catches it; it carries a
 * message only.
 */
package cn.com.allevel.vms.common.exception;

/**根据协议解析接收内容发生的异常
 * 
 * 
 */
public class ProtocolUnpackException extends ProtocolException {

	private static final long serialVersionUID = -4154034950014239622L;

	public ProtocolUnpackException(String msg) {
		super(msg);
	}
}
