/*
 * Subtype of ProtocolException, so a handler for ProtocolException also catches it; message only.
 */
package cn.com.allevel.vms.common.exception;

/**根据设定协议发送消息时发生的异常
 * 
 * 
 */
public class ProtocolPackException extends ProtocolException {
	private static final long serialVersionUID = 2401392833319477669L;

	public ProtocolPackException(String msg) {
		super(msg);
	}
}
