/*
 * Holds the 809 message header fields as plain properties on top of the inherited messageID; the
 * protocol version defaults to 1.0.0. toString prints length, sn, messageID, gnsscentrid and the
 * encrypt fields but leaves out the version bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809;

import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;

/**
 * 809 消息头：数据长度、报文序列号、业务数据类型、下级平台接入码、协议版本号标识、加密标识、密钥
 */
public class T809_MessageHeader extends CommonMessageHeader {

	private int length;
	private int sn;
	private int gnsscentrid;
	// 协议版本号标识，3 个字节，默认 1.0.0
	private byte[] versonFlag = new byte[] { 1, 0, 0 };
	private byte encryptFlag;
	private int encryptKey;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getGnsscentrid() {
		return gnsscentrid;
	}

	public void setGnsscentrid(int gnsscentrid) {
		this.gnsscentrid = gnsscentrid;
	}

	/**
	 * Returns the stored array itself, so changing the returned bytes changes this header's
	 * version.
	 */
	public byte[] getVersonFlag() {
		return versonFlag;
	}

	/**
	 * Stores the caller's array as given; its length is not checked against the three bytes noted
	 * above.
	 */
	public void setVersonFlag(byte[] versonFlag) {
		this.versonFlag = versonFlag;
	}

	public byte getEncryptFlag() {
		return encryptFlag;
	}

	public void setEncryptFlag(byte encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public int getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(int encryptKey) {
		this.encryptKey = encryptKey;
	}

	@Override
	public String toString() {
		return "T809_MessageHeader [length=" + length + ", sn=" + sn + ", messageID=" + messageID + ", gnsscentrid="
				+ gnsscentrid + ", encryptFlag=" + encryptFlag + ", encryptKey=" + encryptKey + "]";
	}
}
