/*
 * Message body 0x9401 for a supervision and warning notice. It adds an alarm source, type and time
 * plus a supervision ID, deadline, level and three contact strings to the vehicle and data fields
 * of T809_0x9400. Every field is plain storage with a getter and setter, and nothing here encodes
 * or checks BCD values. toString lists only the fields declared in this class.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 报警预警
 *
 */
public class T809_0x9402 extends T809_0x9400{

	 private byte warn_Src			; //报警来源；0-车载终端，1-监控平台，2-政府监管平台，9-其他
	 private short warn_Type		; //报警类型
	 private long warn_Time			; //报警时间 BCD码
	 private int warn_Length		; //报警长度
	 private String warn_Content	; //报警信息
	 
	 public T809_0x9402(){
		 messageID = 0x9402;
	 }

	public byte getWarn_Src() {
		return warn_Src;
	}

	public short getWarn_Type() {
		return warn_Type;
	}

	public long getWarn_Time() {
		return warn_Time;
	}

	public int getWarn_Length() {
		return warn_Length;
	}

	public String getWarn_Content() {
		return warn_Content;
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

	public void setWarn_Length(int warn_Length) {
		this.warn_Length = warn_Length;
	}

	public void setWarn_Content(String warn_Content) {
		this.warn_Content = warn_Content;
	}

	@Override
	public String toString() {
		return "T809_0x9402 [warn_Src=" + warn_Src + ", warn_Type=" + warn_Type + ", warn_Time=" + warn_Time
				+ ", warn_Length=" + warn_Length + ", warn_Content=" + warn_Content + "]";
	}
	 
	 
}
