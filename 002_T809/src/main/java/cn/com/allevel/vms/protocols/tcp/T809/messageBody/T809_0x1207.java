/*
 * Adds a start time and an end time, each a long, to the T809_0x1200 body; the setters store them
 * as given and nothing requires start to come before end.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1207 extends T809_0x1200 {

	
	private long start_Time;
	private long end_Time;
	
	
	public T809_0x1207() {
		super();
		this.messageID = 0x1207;
	}


	public long getStart_Time() {
		return start_Time;
	}


	public long getEnd_Time() {
		return end_Time;
	}


	public void setStart_Time(long start_Time) {
		this.start_Time = start_Time;
	}


	public void setEnd_Time(long end_Time) {
		this.end_Time = end_Time;
	}

}
