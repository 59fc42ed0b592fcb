/*
 * Login request body 0x9001 holding a single int verify code, read and written through plain
 * accessors.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 主链路登录请求(0x9001)
 * 
 */
public class T809_0x9001 extends CommonMessageBody {

	private int VERIFY_CODE;

	public int getVERIFY_CODE() {
		return VERIFY_CODE;
	}

	public void setVERIFY_CODE(int vERIFY_CODE) {
		VERIFY_CODE = vERIFY_CODE;
	}

	/**
	 * Sets the ID after the superclass constructor has already run, so this value wins.
	 */
	public T809_0x9001() {
		this.messageID = 0x9001;
	}

	@Override
	public String toString() {
		return "T809_0x9001 [VERIFY_CODE=" + VERIFY_CODE + "]";
	}

}
