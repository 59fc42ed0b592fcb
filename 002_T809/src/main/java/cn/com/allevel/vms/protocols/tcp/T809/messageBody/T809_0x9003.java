/*
 * Body for 0x9003 carrying a single int verify code. It has the same shape as T809_0x9001 but a
 * separate message ID, and toString prints only that code.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 主链路动态信息交互(0x9003)
 */
public class T809_0x9003 extends CommonMessageBody{

	//VERIFY_CODE
	private int VERIFY_CODE;

	public int getVERIFY_CODE() {
		return VERIFY_CODE;
	}

	public void setVERIFY_CODE(int vERIFY_CODE) {
		VERIFY_CODE = vERIFY_CODE;
	}
	
	public T809_0x9003() {
		this.messageID = 0x9003;
	}

	@Override
	public String toString() {
		return "T809_0x9003 [VERIFY_CODE=" + VERIFY_CODE + "]";
	}
	
}
