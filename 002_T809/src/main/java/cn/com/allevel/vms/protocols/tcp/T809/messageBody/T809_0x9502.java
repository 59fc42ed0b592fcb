/*
 * Message body 0x9502 that adds a lens ID and a size byte to the T809_0x9500 fields. Both are
 * signed bytes, so a value such as 200 reads back as -56.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9502 extends T809_0x9500{

	private byte lens_Id;
	private byte size;
	
	public T809_0x9502(){
		messageID = 0x9502;
	}

	public byte getLens_Id() {
		return lens_Id;
	}

	public byte getSize() {
		return size;
	}

	public void setLens_Id(byte lens_Id) {
		this.lens_Id = lens_Id;
	}

	public void setSize(byte size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "T809_0x9502 [lens_Id=" + lens_Id + ", size=" + size + "]";
	}
	
	
}
