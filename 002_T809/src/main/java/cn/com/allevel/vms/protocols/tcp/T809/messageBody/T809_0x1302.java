/*
 * Extends T809_0x1300 with one info_Id; super() first sets messageID to 0x1300, and the
 * constructor then replaces it with 0x1302.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1302 extends T809_0x1300 {

	private int info_Id;

	
	public T809_0x1302() {
		super();
		this.messageID = 0x1302;
	}


	public int getInfo_Id() {
		return info_Id;
	}


	public void setInfo_Id(int info_Id) {
		this.info_Id = info_Id;
	}


	@Override
	public String toString() {
		return "T809_0x1302 [info_Id=" + info_Id + "]";
	}
	
	
	
}
