/*
 * Extends T809_0x1300 with an object type and object ID, plus an info ID, info length and info
 * content string. Its constructor first runs the T809_0x1300 constructor, which sets messageID to
 * 0x1300, and then overwrites that value with 0x1301.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1301 extends T809_0x1300 {

	private byte object_Type;
	private String object_Id;
	private int info_Id;
	/**
	 * Stored as given and never computed from info_Content, so the two agree only if the caller
	 * keeps them in step.
	 */
	private int info_Length;
	private String info_Content;

	
	public T809_0x1301() {
		super();
		this.messageID = 0x1301;
	}
	public byte getObject_Type() {
		return object_Type;
	}
	public String getObject_Id() {
		return object_Id;
	}
	public int getInfo_Id() {
		return info_Id;
	}
	public int getInfo_Length() {
		return info_Length;
	}
	public String getInfo_Content() {
		return info_Content;
	}
	public void setObject_Type(byte object_Type) {
		this.object_Type = object_Type;
	}
	public void setObject_Id(String object_Id) {
		this.object_Id = object_Id;
	}
	public void setInfo_Id(int info_Id) {
		this.info_Id = info_Id;
	}
	public void setInfo_Length(int info_Length) {
		this.info_Length = info_Length;
	}
	public void setInfo_Content(String info_Content) {
		this.info_Content = info_Content;
	}
	@Override
	public String toString() {
		return "T809_0x1301 [object_Type=" + object_Type + ", object_Id=" + object_Id + ", info_Id=" + info_Id
				+ ", info_Length=" + info_Length + ", info_Content=" + info_Content + "]";
	}
	
	
	
	
	
}
