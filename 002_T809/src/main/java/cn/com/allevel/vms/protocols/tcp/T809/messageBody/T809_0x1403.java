/*
 * Holds the 0x1403 body: the constructor stamps messageID, and info_Id and result pass through
 * plain accessors.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 终端补传单条定位信息(0x1403)
 * 
 */
public class T809_0x1403 extends T809_0x1400 {

	private int info_Id;

	private byte result;

	/**
	 * Runs after the T809_0x1400 constructor, so any ID set there is replaced by 0x1403.
	 */
	public T809_0x1403() {
		this.messageID = 0x1403;
	}

	public int getInfo_Id() {
		return info_Id;
	}

	public byte getResult() {
		return result;
	}

	public void setInfo_Id(int info_Id) {
		this.info_Id = info_Id;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "T809_0x1403 [info_Id=" + info_Id + ", result=" + result + "]";
	}

}
