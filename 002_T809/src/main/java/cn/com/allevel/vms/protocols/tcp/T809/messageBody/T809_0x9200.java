/*
 * Base body for the 0x92xx messages shown here, holding a plate, a color, a short data type, a
 * declared length and raw bytes. Subclasses add their own fields and replace messageID in their
 * constructors, which run after this one.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 监管平台向车载终端监控信息(0x9200)的包体
 * 
 **/
public class T809_0x9200 extends CommonMessageBody{
	
	private String VEHICLE_NO;
	private byte VEHICLE_COLOR;
	/**
	 * A short here, while the 0x1500 and 0x1600 bodies use int for their data type.
	 */
	private short DATA_TYPE;
	private int DATA_LENGTH;
	private byte[] DATA;
	
	public T809_0x9200() {
		this.messageID = 0x9200;
	}
	
	public String getVEHICLE_NO() {
		return VEHICLE_NO;
	}
	public byte getVEHICLE_COLOR() {
		return VEHICLE_COLOR;
	}
	public short getDATA_TYPE() {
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
	public void setDATA_TYPE(short dATA_TYPE) {
		DATA_TYPE = dATA_TYPE;
	}
	public void setDATA_LENGTH(int dATA_LENGTH) {
		DATA_LENGTH = dATA_LENGTH;
	}
	/**
	 * Keeps the caller's array and does not touch DATA_LENGTH, so callers set both.
	 */
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
	
	

}
