/*
 * Holds identifying data for one terminal on top of the T809_0x1200 body: four byte-array IDs and
 * a SIM number string, with plain getters and setters. The constructor replaces messageID with
 * 0x1201 after the superclass constructor has run.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x1201 extends T809_0x1200 {

	private byte[] plateform_Id; // 平台code
	private byte[] producer_Id; // 设备制造商code
	private byte[] terminal_Model_Type; // 设备型号
	private byte[] terminal_Id; // 设备ID
	private String terminal_Simcode; // 终端sim卡号

	public T809_0x1201() {
		super();
		this.messageID = 0x1201;
	}

	public byte[] getPlateform_Id() {
		return plateform_Id;
	}

	/**
	 * This setter and the other array setters keep the caller's array itself, not a copy, so later
	 * writes to that array show through the getters here.
	 */
	public void setPlateform_Id(byte[] plateform_Id) {
		this.plateform_Id = plateform_Id;
	}

	public byte[] getProducer_Id() {
		return producer_Id;
	}

	public void setProducer_Id(byte[] producer_Id) {
		this.producer_Id = producer_Id;
	}

	public byte[] getTerminal_Model_Type() {
		return terminal_Model_Type;
	}

	public void setTerminal_Model_Type(byte[] terminal_Model_Type) {
		this.terminal_Model_Type = terminal_Model_Type;
	}

	public byte[] getTerminal_Id() {
		return terminal_Id;
	}

	public void setTerminal_Id(byte[] terminal_Id) {
		this.terminal_Id = terminal_Id;
	}

	public String getTerminal_Simcode() {
		return terminal_Simcode;
	}

	public void setTerminal_Simcode(String terminal_Simcode) {
		this.terminal_Simcode = terminal_Simcode;
	}

}
