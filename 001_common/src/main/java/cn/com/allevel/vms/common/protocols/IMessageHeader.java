/*
 * Header contract that holds a settable message ID.
 */
package cn.com.allevel.vms.common.protocols;

public interface IMessageHeader {

	public void setMessageID(Object messageID);
	
	public Object getMessageID();
}
