/*
 * Body for 0x9205 adding a single reason byte to the 0x9200 vehicle fields. The byte reads 0 until
 * set.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 软件升级请求(0x9205)
 * 
 *
 */
public class T809_0x9205  extends T809_0x9200 {

	private byte reason_Code;

	public T809_0x9205() {
		this.messageID = 0x9205;
	}

	public byte getReason_Code() {
		return reason_Code;
	}

	public void setReason_Code(byte reason_Code) {
		this.reason_Code = reason_Code;
	}

	@Override
	public String toString() {
		return "T809_0x9205 [reason_Code=" + reason_Code + "]";
	}

	
}
