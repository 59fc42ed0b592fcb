/*
 * Message body 0x9501 that adds one monitor telephone string to the T809_0x9500 vehicle fields;
 * its toString shows only that string.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x9501 extends T809_0x9500{

	private String monitor_Tel;
	
	public T809_0x9501(){
		messageID = 0x9501;
	}

	public String getMonitor_Tel() {
		return monitor_Tel;
	}

	public void setMonitor_Tel(String monitor_Tel) {
		this.monitor_Tel = monitor_Tel;
	}

	@Override
	public String toString() {
		return "T809_0x9501 [monitor_Tel=" + monitor_Tel + "]";
	}
	
}
