/*
 * Carries one vehicle-addressed body for message 0x1500: a plate string, a color byte, a data
 * type, a declared length and the raw data bytes, all set and read through plain accessors.
 * Subclasses reuse these fields and set their own messageID in their constructors.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 监管平台对车载终端下发报文消息包体
 * 
 */
public class T809_0x1500 extends CommonMessageBody{

	private String VEHICLE_NO;
	private byte VEHICLE_COLOR;
	private int DATA_TYPE;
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
	/**
	 * Keeps the caller's array itself, not a copy, and leaves DATA_LENGTH untouched, so the caller
	 * must set both together.
	 */
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
	public T809_0x1500() {
		this.messageID = 0x1500;
	}
	
	
}
