/*
 * Field-less body for 0x9006. A new instance is complete once constructed and needs no setters.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 链路保持请求(0x9006)
 */
public class T809_0x9006 extends CommonMessageBody{


	public T809_0x9006() {
		this.messageID = 0x9006;
	}

	@Override
	public String toString() {
		return "T809_0x9006 []";
	}
	
}
