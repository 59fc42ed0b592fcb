/*
 * Adds start and end times as longs to the T809_0x1200 body, with no check that start precedes
 * end; toString shows only these two values, not the inherited fields.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1209 extends T809_0x1200 {

	
	private long start_Time;
	private long end_Time;
	
	
	public T809_0x1209() {
		super();
		this.messageID = 0x1209;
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


	@Override
	public String toString() {
		return "T809_0x1209 [start_Time=" + start_Time + ", end_Time=" + end_Time + "]";
	}

	
	
}
