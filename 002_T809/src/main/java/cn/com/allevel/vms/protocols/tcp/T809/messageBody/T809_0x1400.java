/*
 * Holds a vehicle number string, a one-byte vehicle colour, and a typed DATA payload with its own
 * length field; T809_0x1401 and T809_0x1402 extend it. The constructor sets messageID to 0x1400.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1400 extends CommonMessageBody {


	private String VEHICLE_NO;
	private byte VEHICLE_COLOR;
	private int DATA_TYPE;
	/**
	 * Not derived from DATA.length, so a caller keeps the two in step.
	 */
	private int DATA_LENGTH;
	private byte[] DATA;
	
	public String getVEHICLE_NO() {
		return VEHICLE_NO;
	}
	public byte getVEHICLE_COLOR() {
		return VEHICLE_COLOR;
	}
	public int getDATA_TYPE() {
		return DATA_TYPE;
	}
	public int getDATA_LENGTH() {
		return DATA_LENGTH;
	}
	public byte[] getDATA() {
		return DATA;
	}
	public void setVEHICLE_NO(String vEHICLE_NO) {
		VEHICLE_NO = vEHICLE_NO;
	}
	public void setVEHICLE_COLOR(byte vEHICLE_COLOR) {
		VEHICLE_COLOR = vEHICLE_COLOR;
	}
	public void setDATA_TYPE(int dATA_TYPE) {
		DATA_TYPE = dATA_TYPE;
	}
	public void setDATA_LENGTH(int dATA_LENGTH) {
		DATA_LENGTH = dATA_LENGTH;
	}
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
	
	
	public T809_0x1400() {
		super();
		this.messageID = 0x1400;
	}
	
	
}
