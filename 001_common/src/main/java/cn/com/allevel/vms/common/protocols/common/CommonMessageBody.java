/*
 * Base body that keeps its message ID in a protected field for subclasses.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.protocols.IMessageBody;

public class CommonMessageBody implements IMessageBody {
	/**
	 * Null until a subclass or setMessageID assigns it.
	 */
	protected Object messageID;

	@Override
	public Object getMessageID() {
		return messageID;
	}

	public void setMessageID(Object messageID) {
		this.messageID = messageID;
	}
}
