/*
 * Listen-notice body for 0x1504 that adds a command type, a length and a text payload to the
 * inherited 0x1500 vehicle fields.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 上传车辆单向监听通知(0x1504)
 * 
 */
public class T809_0x1504 extends T809_0x1500{

	private byte command_Type;//命令类型 0x01=上传车辆单向监听命令，0x02=结束上传车辆单向监听命令
	/**
	 * Set separately from travelData_Info, and nothing here derives it from that string, whose
	 * encoded byte count also depends on the charset used.
	 */
	private int travelData_Length;
	private String travelData_Info;
	
	public T809_0x1504() {
		this.messageID = 0x1504;
	}

	public byte getCommand_Type() {
		return command_Type;
	}

	public int getTravelData_Length() {
		return travelData_Length;
	}

	public String getTravelData_Info() {
		return travelData_Info;
	}

	public void setCommand_Type(byte command_Type) {
		this.command_Type = command_Type;
	}

	public void setTravelData_Length(int travelData_Length) {
		this.travelData_Length = travelData_Length;
	}

	public void setTravelData_Info(String travelData_Info) {
		this.travelData_Info = travelData_Info;
	}

	@Override
	public String toString() {
		return "T809_0x1504 [command_Type=" + command_Type + ", travelData_Length=" + travelData_Length
				+ ", travelData_Info=" + travelData_Info + "]";
	}
	
}
