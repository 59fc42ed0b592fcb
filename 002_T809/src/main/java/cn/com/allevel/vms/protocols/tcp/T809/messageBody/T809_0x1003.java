/*
 * Message body for request 0x1003, holding USERID and PASSWORD; the constructor sets messageID to
 * 0x1003.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 下级平台注销主链路请求消息体：用户名 4 字节，密码 8 字节
 */
public class T809_0x1003 extends CommonMessageBody {

	private int USERID;
	private String PASSWORD;

	public T809_0x1003() {
		super();
		// Set here so that every instance carries its message id without the caller setting it.
		this.messageID = 0x1003;
	}

	public int getUSERID() {
		return USERID;
	}

	public void setUSERID(int uSERID) {
		USERID = uSERID;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	@Override
	public String toString() {
		return "T809_0x1003 [USERID=" + USERID + ", PASSWORD=" + PASSWORD + "]";
	}
}
