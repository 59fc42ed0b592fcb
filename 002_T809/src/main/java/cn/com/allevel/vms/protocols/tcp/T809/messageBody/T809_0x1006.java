/*
 * Body with no fields of its own; its constructor only sets the inherited messageID to 0x1006.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1006 extends CommonMessageBody{
	public T809_0x1006() {
		super();
		this.messageID = 0x1006;
	}
}
