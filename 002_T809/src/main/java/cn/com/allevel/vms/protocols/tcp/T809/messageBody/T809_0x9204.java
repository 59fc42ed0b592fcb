/*
 * Static-info body for 0x9204 adding one car_Info string to the 0x9200 fields. toString shows only
 * that string.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

/**
 * 车辆静态信息交换(0x9204)
 * 
 *
 */
public class T809_0x9204 extends T809_0x9200 {

	private String car_Info;
	
	public T809_0x9204() {
		this.messageID = 0x9204;
	}

	public String getCar_Info() {
		return car_Info;
	}

	public void setCar_Info(String car_Info) {
		this.car_Info = car_Info;
	}

	@Override
	public String toString() {
		return "T809_0x9204 [car_Info=" + car_Info + "]";
	}
	
}
