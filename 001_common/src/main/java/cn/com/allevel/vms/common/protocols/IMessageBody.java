/*
 * Minimal body contract: each body reports its own message ID.
 */
package cn.com.allevel.vms.common.protocols;

public interface IMessageBody {
	public Object getMessageID();
}
