/*
 * Message body for ID 0x920B; it adds no fields to T809_0x9200 and only sets its own message ID.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 电召监控终端位置信息
 *
 */
public class T809_0x920B extends T809_0x9200{

	
	public T809_0x920B() {
		this.messageID = 0x920B;
	}

}
