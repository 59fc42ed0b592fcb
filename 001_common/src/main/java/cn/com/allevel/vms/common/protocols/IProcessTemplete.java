/*
 * Entry points of one protocol: answer an incoming frame through an IBusiness, or build an
 * outbound frame through an IPackage.
 */
package cn.com.allevel.vms.common.protocols;

public interface IProcessTemplete {
	Object getMessageID(byte[] data);

	public <M extends IMessageBody, R extends IMessageBody> byte[] doAccessProcess(
			byte[] data, IBusiness<M, R> business, Object... args);

	public <M extends IMessageBody> byte[] doSendTerminalProcess(
			String[] params, IPackage<M> pack, Object... args);

}
