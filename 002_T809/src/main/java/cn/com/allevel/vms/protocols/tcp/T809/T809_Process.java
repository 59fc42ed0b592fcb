/*
 * Declares the per-message-type contract that T809_ProtocolAnalysis relies on: turning a parsed
 * header plus unescaped body bytes into a body object, and turning a message into bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.IProcess;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;

public abstract class T809_Process<B extends IMessageBody> implements IProcess<B> {
	protected abstract  CommonMessageBody getBody(CommonMessageHeader header,byte[] bodyData);
	protected abstract  byte[] packData(CommonMessage<B> message);
}
