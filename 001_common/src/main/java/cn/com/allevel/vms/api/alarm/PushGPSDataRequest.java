/*
 * Serializable request that pairs a request ID with one GPSInfo position record. Both are plain
 * properties with no checks, so either may be null when the request is sent.
 */
package cn.com.allevel.vms.api.alarm;

import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import java.io.Serializable;

/**
 * 推送给报警中心的 GPS 数据请求
 */
public class PushGPSDataRequest implements Serializable {
	private String requestID;
	private GPSInfo gpsinfo;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public GPSInfo getGpsinfo() {
		return gpsinfo;
	}

	public void setGpsinfo(GPSInfo gpsinfo) {
		this.gpsinfo = gpsinfo;
	}
}
