package cn.com.allevel.vms.api.distributeddata;

/**
 * 预警数据：记录第 10 个字段为预警类型
 */
public class WarningInfo extends GPSInfo {
	private String warnType;

	public String getWarnType() {
		return warnType;
	}

	public void setWarnType(String warnType) {
		this.warnType = warnType;
	}
}
