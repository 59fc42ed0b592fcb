/*
 * Empty body for 0x9004. Its only content is the message ID set in the constructor, so toString
 * prints empty brackets.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 从链路连接请求(0x9004)
 */
public class T809_0x9004 extends CommonMessageBody{


	public T809_0x9004() {
		this.messageID = 0x9004;
	}

	@Override
	public String toString() {
		return "T809_0x9004 []";
	}
	
	

}
