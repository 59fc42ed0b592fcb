/*
 * Body for 0x9209 with one result byte over the 0x9200 vehicle fields. It has the same shape as
 * T809_0x9208.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 车辆应急接入监管平台请求(0x9209)
 * 
 *
 */
public class T809_0x9209 extends T809_0x9200 {
	
	//应答结果
	private byte result;

	public T809_0x9209() {
		this.messageID = 0x9209;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}
