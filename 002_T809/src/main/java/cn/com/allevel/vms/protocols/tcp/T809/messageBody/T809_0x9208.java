/*
 * Body for 0x9208 holding one reply result byte over the 0x9200 vehicle fields. The byte reads 0
 * until set.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 提问下发请求(0x9208)
 * 
 *
 */
public class T809_0x9208 extends T809_0x9200 {
	
	//应答结果
	private byte result;

	public T809_0x9208() {
		this.messageID = 0x9208;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}
	
}
