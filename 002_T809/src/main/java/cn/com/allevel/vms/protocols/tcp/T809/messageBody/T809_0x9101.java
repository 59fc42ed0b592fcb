/*
 * Body holding an info count plus start and end times, each passed through plain accessors with no
 * checks. Because nothing compares them, END_TIME may hold a value earlier than START_TIME.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 实时交换车辆定位信息请求(0x9101)
 * 
 **/
public class T809_0x9101 extends CommonMessageBody {

	/**
	 * Stored as given, so a negative total is not rejected.
	 */
	private int DYNAMIC_INFO_TOTAL;
	private long START_TIME;
	private long END_TIME;
	
	
	public int getDYNAMIC_INFO_TOTAL() {
		return DYNAMIC_INFO_TOTAL;
	}
	public long getSTART_TIME() {
		return START_TIME;
	}
	public long getEND_TIME() {
		return END_TIME;
	}
	public void setDYNAMIC_INFO_TOTAL(int dYNAMIC_INFO_TOTAL) {
		DYNAMIC_INFO_TOTAL = dYNAMIC_INFO_TOTAL;
	}
	public void setSTART_TIME(long sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	public void setEND_TIME(long eND_TIME) {
		END_TIME = eND_TIME;
	}
	
}
