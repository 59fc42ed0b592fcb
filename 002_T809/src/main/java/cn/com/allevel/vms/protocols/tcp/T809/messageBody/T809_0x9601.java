/*
 * Message body 0x9601 that adds nothing to T809_0x9600; its toString prints an empty field list.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9601 extends T809_0x9600{
	
	public T809_0x9601(){																								
		messageID = 0x9601;
	}

	@Override
	public String toString() {
		return "T809_0x9601 []";
	}
	
}
