/*
 * Holds a DATA_TYPE, a DATA_LENGTH and a DATA byte array, and sets messageID to 0x1300;
 * T809_0x1301 and T809_0x1302 extend it.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1300 extends CommonMessageBody {

	private int DATA_TYPE;
	/**
	 * Kept apart from DATA and not derived from DATA.length, so a caller sets both and keeps them
	 * in step.
	 */
	private int DATA_LENGTH;
	private byte[] DATA;
	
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
		DATA_TYPE = dATA_TYPE;
	}
	public void setDATA_LENGTH(int dATA_LENGTH) {
		DATA_LENGTH = dATA_LENGTH;
	}
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
	
	
	
	public T809_0x1300() {
		super();
		this.messageID = 0x1300;
	}
	
}
