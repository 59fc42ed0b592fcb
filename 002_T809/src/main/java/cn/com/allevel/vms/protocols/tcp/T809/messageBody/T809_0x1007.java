/*
 * Carries one byte error code and sets messageID to 0x1007; toString prints the code as a signed
 * byte, so 0xFF shows as -1.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1007 extends CommonMessageBody {

	private byte ERROR_CODE;

	public byte getERROR_CODE() {
		return ERROR_CODE;
	}

	public void setERROR_CODE(byte eRROR_CODE) {
		ERROR_CODE = eRROR_CODE;
	}
	
	public T809_0x1007() {
		super();
		this.messageID = 0x1007;
	}

	@Override
	public String toString() {
		return "T809_0x1007 [ERROR_CODE=" + ERROR_CODE + "]";
	}
	
	
}
