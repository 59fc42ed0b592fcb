/*
 * Holds a user ID, a password, a downlink IP and a downlink port for one message body, with plain
 * getters and setters; the constructor sets messageID to 0x1001.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1001 extends CommonMessageBody {
	private int userID;
	private String PASSWORD;
	private String DOWN_LINK_IP;	
	/**
	 * Java short is signed, so a port above 32767 reads back as a negative number: 40000 is held
	 * as -25536, and (port & 0xFFFF) gives 40000 again.
	 */
	private short DOWN_LINK_PORT;


	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getDOWN_LINK_IP() {
		return DOWN_LINK_IP;
	}

	public void setDOWN_LINK_IP(String dOWN_LINK_IP) {
		DOWN_LINK_IP = dOWN_LINK_IP;
	}

	
	public short getDOWN_LINK_PORT() {
		return DOWN_LINK_PORT;
	}

	public void setDOWN_LINK_PORT(short dOWN_LINK_PORT) {
		DOWN_LINK_PORT = dOWN_LINK_PORT;
	}

	public T809_0x1001() {
		super();
		this.messageID = 0x1001;
	}
	
        
	
	
}
