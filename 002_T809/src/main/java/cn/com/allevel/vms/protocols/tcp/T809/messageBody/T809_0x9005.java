/*
 * Field-less body whose sole content is the 0x9005 message ID stamped by its constructor.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 从链路连接应答
 */
public class T809_0x9005 extends CommonMessageBody{


	public T809_0x9005() {
		this.messageID = 0x9005;
	}

	@Override
	public String toString() {
		return "T809_0x9005 []";
	}
	
}
