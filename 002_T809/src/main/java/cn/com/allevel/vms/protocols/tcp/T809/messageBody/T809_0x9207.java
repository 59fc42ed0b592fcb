/*
 * Adds one result byte to the 0x9200 fields and stamps 0x9207. It declares no toString of its own.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 提醒监管平台事件报告(0x9207)
 * 
 *
 */
public class T809_0x9207 extends T809_0x9200 {

	//结果
	private byte result;

	public T809_0x9207() {
		this.messageID = 0x9207;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}
	
}
