/*
 * Fills an outgoing message from string parameters before it is packed.
 */
package cn.com.allevel.vms.common.protocols;

public interface IPackage<M extends IMessageBody> {

	public IMessage<M> doPack(String[] params, IMessage<M> sendMessage,Object... args);

}
