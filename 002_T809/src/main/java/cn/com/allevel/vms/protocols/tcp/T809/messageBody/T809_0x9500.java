/*
 * Message body 0x9500 carrying a vehicle number, a colour byte and a typed byte payload with a
 * separately stored length. T809_0x9501 to 0x9505 extend it, each adding its own fields. It has no
 * toString of its own.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x9500 extends CommonMessageBody {

	private String VEHICLE_NO			;                   
	/**
	 * Signed byte: a colour code of 0x80 reads back from the getter as -128.
	 */
	private byte VEHICLE_COLOR			;                   
	private int		DATA_TYPE			;
	/**
	 * Not kept in step with DATA; each of the two setters changes only its own field.
	 */
	private int		DATA_LENGTH			; 
	private	byte[]	DATA				; 
	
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
		this.VEHICLE_NO = vEHICLE_NO;
	}

	public void setVEHICLE_COLOR(byte vEHICLE_COLOR) {
		this.VEHICLE_COLOR = vEHICLE_COLOR;
	}

	public void setDATA_TYPE(int dATA_TYPE) {
		this.DATA_TYPE = dATA_TYPE;
	}

	public void setDATA_LENGTH(int dATA_LENGTH) {
		this.DATA_LENGTH = dATA_LENGTH;
	}

	public void setDATA(byte[] dATA) {
		this.DATA = dATA;
	}

	public T809_0x9500(){
		// Subclass constructors run after this one and overwrite 0x9500 with their own ID.
		messageID = 0x9500;
	}
}
