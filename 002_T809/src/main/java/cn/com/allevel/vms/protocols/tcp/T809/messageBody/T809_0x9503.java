/*
 * Message body 0x9503 that adds a message sequence number, a priority byte, a length and text
 * content to the T809_0x9500 vehicle fields. The fields are plain storage with accessors, and
 * toString prints only these four.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9503 extends T809_0x9500{

	private int  msg_Sequence; 
	private byte msg_Priority; 
	/**
	 * Stored independently of msg_Content; nothing here measures the string, so the two can
	 * disagree unless the caller keeps them equal.
	 */
	private int  msg_Length; 
	private String  msg_Content; 
	
	public T809_0x9503(){
		// Runs after the T809_0x9500 constructor, so the final ID is 0x9503.
		messageID = 0x9503;
	}

	public int getMsg_Sequence() {
		return msg_Sequence;
	}

	public byte getMsg_Priority() {
		return msg_Priority;
	}

	public int getMsg_Length() {
		return msg_Length;
	}

	public String getMsg_Content() {
		return msg_Content;
	}

	public void setMsg_Sequence(int msg_Sequence) {
		this.msg_Sequence = msg_Sequence;
	}

	public void setMsg_Priority(byte msg_Priority) {
		this.msg_Priority = msg_Priority;
	}

	public void setMsg_Length(int msg_Length) {
		this.msg_Length = msg_Length;
	}

	public void setMsg_Content(String msg_Content) {
		this.msg_Content = msg_Content;
	}

	@Override
	public String toString() {
		return "T809_0x9503 [msg_Sequence=" + msg_Sequence + ", msg_Priority=" + msg_Priority + ", msg_Length="
				+ msg_Length + ", msg_Content=" + msg_Content + "]";
	}
	

}
