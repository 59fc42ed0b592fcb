/*
 * Holds a message body tagged 0x9300 with a data type, a declared data length and a raw byte
 * payload. Each field has a plain getter and setter, and the class adds no other logic.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x9300 extends CommonMessageBody{

	private int		DATA_TYPE		;
	/**
	 * Stored apart from DATA: setDATA does not update it and nothing here derives it from the
	 * array, so callers keep the two in step.
	 */
	private int		DATA_LENGTH		;
	private	byte[]	DATA			;                   
    
    public T809_0x9300(){
    	// Subclass constructors run after this one and overwrite the ID; for example, T809_0x9301
    	// ends with 0x9301.
    	messageID = 0x9300;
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
	public void setDATA_TYPE(int dATA_TYPE) {
		this.DATA_TYPE = dATA_TYPE;
	}
	public void setDATA_LENGTH(int dATA_LENGTH) {
		this.DATA_LENGTH = dATA_LENGTH;
	}
	public void setDATA(byte[] dATA) {
		this.DATA = dATA;
	}

}
