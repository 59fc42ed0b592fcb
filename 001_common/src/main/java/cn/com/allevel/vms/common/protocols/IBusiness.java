/*
 * Handles a decoded request and fills the reply; AbstractProcessTemplete instantiates the reply
 * body from the type argument R.
 */
package cn.com.allevel.vms.common.protocols;

public interface IBusiness<M extends IMessageBody, R extends IMessageBody> {

	public IMessage<R> doBuiness(IMessage<M> receiveMessage,byte[] data,IMessage<R> sendMessage,int lineState,Object... args);


}
