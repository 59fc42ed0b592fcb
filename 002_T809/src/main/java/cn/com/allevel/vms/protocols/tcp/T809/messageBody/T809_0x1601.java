/*
 * Adds a car_Info string to the 0x1600 fields and marks the body as 0x1601.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 车辆侧版发送补传数据至监管平台(0x1601)
 * 
 */
public class T809_0x1601 extends T809_0x1600{

	private String car_Info;

	public T809_0x1601() {
		this.messageID = 0x1601;
	}

	public String getCar_Info() {
		return car_Info;
	}

	public void setCar_Info(String car_Info) {
		this.car_Info = car_Info;
	}

	/**
	 * Prints only car_Info and leaves out the inherited vehicle fields.
	 */
	@Override
	public String toString() {
		return "T809_0x1601 [car_Info=" + car_Info + "]";
	}
	
}
