/*
 * Body with no fields of its own; the constructor only sets messageID to 0x1206.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1206 extends T809_0x1200 {
	public T809_0x1206() {
		super();
		this.messageID = 0x1206;
	}
}
