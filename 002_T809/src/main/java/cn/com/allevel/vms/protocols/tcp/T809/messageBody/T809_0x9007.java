/*
 * Body for 0x9007 holding one reason byte. The constructor fixes the message ID, and the code is
 * set afterwards, reading 0 until then.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 监管平台注销请求(0x9007)
 * 
 */
public class T809_0x9007  extends CommonMessageBody{

	private byte REASON_CODE;

	public T809_0x9007() {
		this.messageID = 0x9007;
	}

	public byte getREASON_CODE() {
		return REASON_CODE;
	}

	public void setREASON_CODE(byte rEASON_CODE) {
		REASON_CODE = rEASON_CODE;
	}

	@Override
	public String toString() {
		return "T809_0x9007 [REASON_CODE=" + REASON_CODE + "]";
	}

	
	
}
