/*
 * Carries one byte reason code and sets messageID to 0x1008; toString prints the code as a signed
 * byte, so 0xFF shows as -1.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1008 extends CommonMessageBody {

	private byte REASON_CODE;

	public byte getREASON_CODE() {
		return REASON_CODE;
	}

	public void setREASON_CODE(byte rEASON_CODE) {
		REASON_CODE = rEASON_CODE;
	}
	
	public T809_0x1008() {
		super();
		this.messageID = 0x1008;
	}

	@Override
	public String toString() {
		return "T809_0x1008 [REASON_CODE=" + REASON_CODE + "]";
	}

}
