/*
 * Adds a superVision_Id and a one-byte result to T809_0x1400. The constructor replaces the 0x1400
 * messageID set by super() with 0x1401, and toString prints only these two fields.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1401 extends T809_0x1400 {
	private int superVision_Id;
	
	private byte result;

	public T809_0x1401() {
		super();
		this.messageID = 0x1401;
	}

	public int getSuperVision_Id() {
		return superVision_Id;
	}

	public byte getResult() {
		return result;
	}

	public void setSuperVision_Id(int superVision_Id) {
		this.superVision_Id = superVision_Id;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "T809_0x1401 [superVision_Id=" + superVision_Id + ", result=" + result + "]";
	}
	
	
	
}
