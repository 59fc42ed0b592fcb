package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 监管平台预警督办信息
 *
 */
public class T809_0x9401 extends T809_0x9400{

	 private byte warn_Src			; //报警来源；0-车载终端，1-监控平台，2-政府监管平台，9-其他
	 /**
	  * A signed short, so a type code above 0x7FFF, such as 0x8001, reads back negative (-32767).
	  */
	 private short warn_Type		; //报警类型
	 /**
	  * Held in a long; the class stores what the caller sets and does no BCD packing or unpacking
	  * itself.
	  */
	 private long warn_Time			; //报警时间 BCD码
	 private int superVision_Id		; //督办ID
	 /**
	  * Six BCD bytes make 48 bits, or 12 decimal digits, and either form fits in a 64-bit long.
	  */
	 private long superVision_EndTime;//督办截至时间 BCD[6]
	 private byte superVision_Level	; //督办级别
	 private String superVisor		; //督办人
	 private String superVision_Tel	; //督办电话；
	 private String superVision_Emal; //督办邮箱；
	 
	 public T809_0x9401(){
		 // Runs after the T809_0x9400 constructor, so the final ID is 0x9401.
		 messageID = 0x9401;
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

	public int getSuperVision_Id() {
		return superVision_Id;
	}

	public long getSuperVision_EndTime() {
		return superVision_EndTime;
	}

	public byte getSuperVision_Level() {
		return superVision_Level;
	}

	public String getSuperVisor() {
		return superVisor;
	}

	public String getSuperVision_Tel() {
		return superVision_Tel;
	}

	public String getSuperVision_Emal() {
		return superVision_Emal;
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

	public void setSuperVision_Id(int superVision_Id) {
		this.superVision_Id = superVision_Id;
	}

	public void setSuperVision_EndTime(long superVision_EndTime) {
		this.superVision_EndTime = superVision_EndTime;
	}

	public void setSuperVision_Level(byte superVision_Level) {
		this.superVision_Level = superVision_Level;
	}

	public void setSuperVisor(String superVisor) {
		this.superVisor = superVisor;
	}

	public void setSuperVision_Tel(String superVision_Tel) {
		this.superVision_Tel = superVision_Tel;
	}

	public void setSuperVision_Emal(String superVision_Emal) {
		this.superVision_Emal = superVision_Emal;
	}

	@Override
	public String toString() {
		// Inherited vehicle number, colour and payload fields are left out of this text.
		return "T809_0x9401 [warn_Src=" + warn_Src + ", warn_Type=" + warn_Type + ", warn_Time=" + warn_Time
				+ ", superVision_Id=" + superVision_Id + ", superVision_EndTime=" + superVision_EndTime
				+ ", superVision_Level=" + superVision_Level + ", superVisor=" + superVisor + ", superVision_Tel="
				+ superVision_Tel + ", superVision_Emal=" + superVision_Emal + "]";
	}
	 
	 
}
