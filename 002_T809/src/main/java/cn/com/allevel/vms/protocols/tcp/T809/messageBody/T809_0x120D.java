/*
 * Pairs an int ewaybill_Length with an ewaybill_Info string on the T809_0x1200 body and sets
 * messageID to 0x120D. The length is never computed from the string, so the two agree only if the
 * caller sets both to match.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x120D extends T809_0x1200 {

	private int ewaybill_Length;
	
	private String ewaybill_Info;

	
	public T809_0x120D() {
		super();
		this.messageID = 0x120D;
	}

	public int getEwaybill_Length() {
		return ewaybill_Length;
	}

	public String getEwaybill_Info() {
		return ewaybill_Info;
	}

	public void setEwaybill_Length(int ewaybill_Length) {
		this.ewaybill_Length = ewaybill_Length;
	}

	public void setEwaybill_Info(String ewaybill_Info) {
		this.ewaybill_Info = ewaybill_Info;
	}

	@Override
	public String toString() {
		return "T809_0x120D [ewaybill_Length=" + ewaybill_Length + ", ewaybill_Info=" + ewaybill_Info + "]";
	}

	
	
}
