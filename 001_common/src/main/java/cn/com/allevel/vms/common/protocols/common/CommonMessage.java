/*
 * Mutable holder pairing a message ID, a header and a typed body. AbstractProcessTemplete builds
 * one per reply or outbound message, using the body's own ID.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.IMessageHeader;

public class CommonMessage<B extends IMessageBody> implements IMessage<B> {
	private IMessageHeader messageHeader;
	private B messageBody;
	private Object messageID;

	/**
	 * The ID given here is kept apart from the header's and the body's IDs, so setting one leaves
	 * the others unchanged.
	 */
	public CommonMessage(Object messageID, IMessageHeader header, B body) {
		this.messageID = messageID;
		this.messageHeader = header;
		this.messageBody = body;
	}

	@Override
	public IMessageHeader getMessageHeader() {
		return messageHeader;
	}

	public void setMessageHeader(IMessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	@Override
	public B getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(B messageBody) {
		this.messageBody = messageBody;
	}

	@Override
	public Object getMessageID() {
		return messageID;
	}

	public void setMessageID(Object messageID) {
		this.messageID = messageID;
	}

}
