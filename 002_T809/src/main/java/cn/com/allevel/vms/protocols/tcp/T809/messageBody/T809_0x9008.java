/*
 * Body for 0x9008 with one reason byte whose meanings are listed at the field. An unset instance
 * reads 0, the first of those meanings.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 主链路注销应答(0x9008)
 *
 *
 */
public class T809_0x9008 extends CommonMessageBody {
	
	// 0:平台主动退出成功 1：操作错误
	private byte REASON_CODE;

	public byte getREASON_CODE() {
		return REASON_CODE;
	}

	public void setREASON_CODE(byte rEASON_CODE) {
		REASON_CODE = rEASON_CODE;
	}

	public T809_0x9008() {
		this.messageID = 0x9008;
	}

	@Override
	public String toString() {
		return "T809_0x9008 [REASON_CODE=" + REASON_CODE + "]";
	}
	
}
