/*
 * Adds warning fields (a source byte, a type short and a time long) and an info ID, info length
 * and info content string to the T809_0x1400 body. The T809_0x1400 constructor first sets
 * messageID to 0x1400, and this constructor then replaces it with 0x1402.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1402 extends T809_0x1400 {

	private byte warn_Src;
	private short warn_Type;
	private long warn_Time;
	private int info_Id;
	/**
	 * Held apart from info_Content and never computed from it, so a caller sets both.
	 */
	private int info_Length;
	private String info_Content;
	
	public byte getWarn_Src() {
		return warn_Src;
	}
	public short getWarn_Type() {
		return warn_Type;
	}
	public long getWarn_Time() {
		return warn_Time;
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
	public void setWarn_Src(byte warn_Src) {
		this.warn_Src = warn_Src;
	}
	public void setWarn_Type(short warn_Type) {
		this.warn_Type = warn_Type;
	}
	public void setWarn_Time(long warn_Time) {
		this.warn_Time = warn_Time;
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
	
	
	public T809_0x1402() {
		super();
		this.messageID = 0x1402;
	}
	@Override
	public String toString() {
		// Lists only the fields declared here; the inherited vehicle and DATA fields do not
		// appear.
		return "T809_0x1402 [warn_Src=" + warn_Src + ", warn_Type=" + warn_Type + ", warn_Time=" + warn_Time
				+ ", info_Id=" + info_Id + ", info_Length=" + info_Length + ", info_Content=" + info_Content + "]";
	}
	
	
	
	
}
