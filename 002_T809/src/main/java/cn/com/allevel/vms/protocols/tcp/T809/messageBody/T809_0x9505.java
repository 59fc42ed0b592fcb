/*
 * Message body 0x9505 that adds an authentication code, an access point name, user credentials, a
 * server IP, TCP and UDP ports and an end time to the T809_0x9500 vehicle fields. Each value is
 * plain storage with a getter and setter, with no checks on format or range. toString prints all
 * eight fields but none of the inherited ones.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import java.util.Arrays;

public class T809_0x9505 extends T809_0x9500 {

	/**
	 * The setter stores the caller's array and the getter hands back that same array, so changes
	 * made through either reference show up in both.
	 */
	private byte[] authenication_Code;
	private String access_Point_Name;
	private String userName;
	private String passWord;
	private String	server_Ip;
	/**
	 * A signed short: port 40000 reads back as 40000 - 65536 = -25536, and getTcp_Port() & 0xFFFF
	 * gives 40000 again.
	 */
	private short	tcp_Port;
	private short	udp_Port;
	/**
	 * A long set by the caller; this class gives it no time encoding.
	 */
	private long	end_Time;
	
	public T809_0x9505(){
		messageID = 0x9505;
	}

	public byte[] getAuthenication_Code() {
		return authenication_Code;
	}

	public String getAccess_Point_Name() {
		return access_Point_Name;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getServer_Ip() {
		return server_Ip;
	}

	public short getTcp_Port() {
		return tcp_Port;
	}

	public short getUdp_Port() {
		return udp_Port;
	}

	public long getEnd_Time() {
		return end_Time;
	}

	public void setAuthenication_Code(byte[] authenication_Code) {
		this.authenication_Code = authenication_Code;
	}

	public void setAccess_Point_Name(String access_Point_Name) {
		this.access_Point_Name = access_Point_Name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setServer_Ip(String server_Ip) {
		this.server_Ip = server_Ip;
	}

	public void setTcp_Port(short tcp_Port) {
		this.tcp_Port = tcp_Port;
	}

	public void setUdp_Port(short udp_Port) {
		this.udp_Port = udp_Port;
	}

	public void setEnd_Time(long end_Time) {
		this.end_Time = end_Time;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the byte array element by element, such as [1, -2, 3], or null
		// when no code has been set.
		return "T809_0x9505 [authenication_Code=" + Arrays.toString(authenication_Code) + ", access_Point_Name="
				+ access_Point_Name + ", userName=" + userName + ", passWord=" + passWord + ", server_Ip=" + server_Ip
				+ ", tcp_Port=" + tcp_Port + ", udp_Port=" + udp_Port + ", end_Time=" + end_Time + "]";
	}
}
