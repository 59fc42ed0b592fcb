/*
 * Photo reply body layered on the 0x1500 vehicle fields, adding a reply flag, a GNSS block, a
 * lens, a photo length, resolution and packing codes, and the photo bytes. Values are stored as
 * given, and no setter checks ranges or that photo_len matches photo.length.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

import java.util.Arrays;

/**
 * 车辆监控数据请求：
 * 监管平台向车载终端监控数据请求
 * 
 */
public class T809_0x1502 extends T809_0x1500{

	private byte photo_Rsp_Flag;//应答标志位 {拍摄；上传}
	private byte[] gnss_Data;//定位数据24 字节
	private byte lens_Id;//摄像头ID
	private int photo_len;//照片数据长度 
	private byte size_Type;//分辨率 0=320X240；1=640X480；2=800X600；3=1024X768；4=176X144；5=352X288；6=704X288；7=704X576 
	private byte type;//照片打包方式：0=JPEG；1=TIF；2=MPEG-4；3=H.264；4=H.265
	private byte[] photo;
	
	/**
	 * Replaces the 0x1500 set by the parent constructor, which runs first.
	 */
	public T809_0x1502() {
		this.messageID = 0x1502;
	}

	public byte getPhoto_Rsp_Flag() {
		return photo_Rsp_Flag;
	}

	public byte[] getGnss_Data() {
		return gnss_Data;
	}

	public byte getLens_Id() {
		return lens_Id;
	}

	public int getPhoto_len() {
		return photo_len;
	}

	public byte getSize_Type() {
		return size_Type;
	}

	public byte getType() {
		return type;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto_Rsp_Flag(byte photo_Rsp_Flag) {
		this.photo_Rsp_Flag = photo_Rsp_Flag;
	}

	public void setGnss_Data(byte[] gnss_Data) {
		this.gnss_Data = gnss_Data;
	}

	public void setLens_Id(byte lens_Id) {
		this.lens_Id = lens_Id;
	}

	public void setPhoto_len(int photo_len) {
		this.photo_len = photo_len;
	}

	public void setSize_Type(byte size_Type) {
		this.size_Type = size_Type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * Stores the reference, so later edits to the passed array change this body too.
	 */
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	/**
	 * Arrays.toString prints "null" for an unset array and writes out every photo byte, so a large
	 * photo makes this string very long.
	 */
	@Override
	public String toString() {
		return "T809_0x1502 [photo_Rsp_Flag=" + photo_Rsp_Flag + ", gnss_Data=" + Arrays.toString(gnss_Data)
				+ ", lens_Id=" + lens_Id + ", photo_len=" + photo_len + ", size_Type=" + size_Type + ", type=" + type
				+ ", photo=" + Arrays.toString(photo) + "]";
	}
	
}
