/*
 * Answer body for 0x1501. It adds one result byte to the inherited vehicle fields. The handler
 * copies this result and the toString text into a command response.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 车辆单向监听应答消息体：应答结果 1 字节
 */
public class T809_0x1501 extends T809_0x1500 {

	private byte result;

	public T809_0x1501() {
		this.messageID = 0x1501;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "T809_0x1501 [VEHICLE_NO=" + getVEHICLE_NO() + ", VEHICLE_COLOR=" + getVEHICLE_COLOR() + ", result=" + result + "]";
	}
}
