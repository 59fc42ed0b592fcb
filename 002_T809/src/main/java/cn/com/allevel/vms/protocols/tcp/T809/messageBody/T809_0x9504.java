/*
 * Message body 0x9504 that adds one command type byte to the T809_0x9500 vehicle fields; toString
 * prints only that byte.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9504 extends T809_0x9500 {

	private byte command_Type;
	
	public T809_0x9504(){
		messageID = 0x9504;
	}

	public byte getCommand_Type() {
		return command_Type;
	}

	public void setCommand_Type(byte command_Type) {
		this.command_Type = command_Type;
	}

	@Override
	public String toString() {
		return "T809_0x9504 [command_Type=" + command_Type + "]";
	}
	
}
