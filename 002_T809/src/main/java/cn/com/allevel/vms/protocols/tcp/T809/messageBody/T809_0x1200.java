/*
 * Holds the decoded fields of a 0x1200 main-link dynamic message and fixes its messageID in the
 * constructor. Accessors only store and return values. Nothing ties DATA_LENGTH to DATA.length, so
 * whoever fills the body must keep the two consistent.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;

/**
 * 主链路动态信息交换消息：车牌号 21 字节、车牌颜色 1、子业务类型 2、后续数据长度 4、后续数据；
 * 0x12xx 子业务消息体的父类
 */
public class T809_0x1200 extends CommonMessageBody {

	private String VEHICLE_NO;
	private byte VEHICLE_COLOR;
	private int DATA_TYPE;
	private int DATA_LENGTH;
	private byte[] DATA;

	public T809_0x1200() {
		super();
		this.messageID = 0x1200;
	}

	public String getVEHICLE_NO() {
		return VEHICLE_NO;
	}
	public byte getVEHICLE_COLOR() {
		return VEHICLE_COLOR;
	}
	public int getDATA_TYPE() {
		return DATA_TYPE;
	}
	public int getDATA_LENGTH() {
		return DATA_LENGTH;
	}
	public byte[] getDATA() {
		return DATA;
	}
	public void setVEHICLE_NO(String vEHICLE_NO) {
		VEHICLE_NO = vEHICLE_NO;
	}
	public void setVEHICLE_COLOR(byte vEHICLE_COLOR) {
		VEHICLE_COLOR = vEHICLE_COLOR;
	}
	public void setDATA_TYPE(int dATA_TYPE) {
		DATA_TYPE = dATA_TYPE;
	}
	public void setDATA_LENGTH(int dATA_LENGTH) {
		DATA_LENGTH = dATA_LENGTH;
	}
	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}
}
