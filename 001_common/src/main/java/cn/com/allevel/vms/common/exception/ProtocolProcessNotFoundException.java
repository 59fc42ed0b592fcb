/*
 * Subtype of ProtocolException, so a handler for ProtocolException also catches it; it carries a
 * message only.
 */
package cn.com.allevel.vms.common.exception;

/**协议处理类型没有找到发生的异常
 * 
 * 
 */
public class ProtocolProcessNotFoundException extends ProtocolException{

	private static final long serialVersionUID = -2535096406181850036L;

	public ProtocolProcessNotFoundException(String msg) {
		super(msg);
	}
}
