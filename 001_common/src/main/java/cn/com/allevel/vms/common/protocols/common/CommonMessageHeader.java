/*
 * Base header holding only a message ID. doAccessProcess requires reply headers to be this type or
 * a subclass.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.protocols.IMessageHeader;

public class CommonMessageHeader implements IMessageHeader {
	protected Object messageID;

	@Override
	public Object getMessageID() {
		return messageID;
	}

	@Override
	public void setMessageID(Object messageID) {
		this.messageID = messageID;
		
	}

}
