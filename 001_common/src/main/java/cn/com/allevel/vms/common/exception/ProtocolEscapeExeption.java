/*
 * Subtype of ProtocolException, so a handler for ProtocolException also catches it; message only.
 */
package cn.com.allevel.vms.common.exception;

/**正反转义消息内容发生的异常
 * 
 *
 */
public class ProtocolEscapeExeption extends ProtocolException {

	private static final long serialVersionUID = -7712679280652226504L;

	public ProtocolEscapeExeption(String msg){
		super(msg);
	}
}
