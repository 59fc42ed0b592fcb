/*
 * Result body for 0x1503 on top of the 0x1500 vehicle fields, holding a msg_Id and a one-byte
 * result.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 监管平台向车载终端请求音视频资源：上传音视频资源信息(0x1503)
 * 
 */
public class T809_0x1503 extends T809_0x1500{

	private int msg_Id;
	private byte result;
	
	/**
	 * Overrides the 0x1500 set by the parent constructor, which runs first.
	 */
	public T809_0x1503() {
		this.messageID = 0x1503;
	}

	public int getMsg_Id() {
		return msg_Id;
	}

	public byte getResult() {
		return result;
	}

	public void setMsg_Id(int msg_Id) {
		this.msg_Id = msg_Id;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "T809_0x1503 [msg_Id=" + msg_Id + ", result=" + result + "]";
	}
	
}
