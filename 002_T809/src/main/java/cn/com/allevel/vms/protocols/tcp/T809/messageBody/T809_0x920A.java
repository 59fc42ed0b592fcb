/*
 * Adds no fields to the 0x9200 body, so only the 0x920A message ID tells it apart.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 上级平台下发车辆单向监听命令(0x920A)
 * 
 *
 */
public class T809_0x920A  extends T809_0x9200 {


	public T809_0x920A() {
		this.messageID = 0x920A;
	}

	@Override
	public String toString() {
		return "T809_0x920A []";
	}
	
}
