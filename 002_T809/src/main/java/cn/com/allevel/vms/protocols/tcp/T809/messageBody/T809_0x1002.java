/*
 * Holds a one-byte result and an int verify code, with plain getters and setters; the constructor
 * sets the inherited messageID to 0x1002 after super() has run, so this value is the one that
 * stands.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

public class T809_0x1002 extends CommonMessageBody {

	private byte RESUL;
	private int VERIFY_CODE;

	public T809_0x1002() {
		super();
		this.messageID = 0x1002;
	}

	public byte getRESUL() {
		return RESUL;
	}

	public void setRESUL(byte rESUL) {
		RESUL = rESUL;
	}

	public int getVERIFY_CODE() {
		return VERIFY_CODE;
	}

	public void setVERIFY_CODE(int vERIFY_CODE) {
		VERIFY_CODE = vERIFY_CODE;
	}

	
	
	
	

}
