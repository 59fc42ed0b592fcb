/*
 * Carries one vehicle-addressed body for 0x1600 with the same five fields as the 0x1500 body, but
 * as a separate type with its own accessors. T809_0x1601 builds on it.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 平台间上传合规检测完成通知(0x1600)
 * 
 */
public class T809_0x1600 extends CommonMessageBody{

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
	 * Stores the caller's array without copying and does not update DATA_LENGTH, so the two must
	 * be set together.
	 */
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
	public T809_0x1600() {
		this.messageID = 0x1600;
	}
	
	
}
