/*
 * Login reply body 0x9002 with one result byte. Because it is a byte, results above 127 read back
 * negative unless masked with 0xFF.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 主链路登录应答(0x9002)
 */
public class T809_0x9002 extends CommonMessageBody{

	private byte RESULT;
	
	
	public T809_0x9002() {
		this.messageID = 0x9002;
	}

	public byte getRESULT() {
		return RESULT;
	}

	public void setRESULT(byte rESULT) {
		RESULT = rESULT;
	}

	@Override
	public String toString() {
		return "T809_0x9002 [RESULT=" + RESULT + "]";
	}
	
}
