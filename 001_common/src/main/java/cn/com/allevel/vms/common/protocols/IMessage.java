/*
 * A message made of an ID, a header and a typed body.
 */
package cn.com.allevel.vms.common.protocols;

public interface IMessage<B extends IMessageBody> {
	
	public Object getMessageID();
	
	public IMessageHeader getMessageHeader();
	
	public B getMessageBody();
}
