/*
 * Message body 0x9302 with the same five fields as T809_0x9301, but as a separate type with its
 * own ID on top of T809_0x9300. Its fields are plain storage with accessors, and toString prints
 * only the fields declared here.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9302 extends T809_0x9300 {

	private byte	object_Type		; 			//信息类型
	private String	object_Id		; 			//用户 用户组 所属组织 ID
	private int		info_Id			; 			//对应信息标识
	/**
	 * Not derived from info_Content; whoever fills the body sets both values.
	 */
	private int		info_Length		;			//信息长度
	private String	info_Content	;			//信息内容
	
	 public T809_0x9302(){
		 // Runs after the T809_0x9300 constructor, so the final ID is 0x9302.
		 messageID = 0x9302;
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
		return "T809_0x9302 [object_Type=" + object_Type + ", object_Id=" + object_Id + ", info_Id=" + info_Id
				+ ", info_Length=" + info_Length + ", info_Content=" + info_Content + "]";
	}
	 
}
