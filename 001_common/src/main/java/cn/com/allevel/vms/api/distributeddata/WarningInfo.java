/*
 * GPSInfo record with a warning type that replaces index 10 of the stored string.
 */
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

	/** 第 10 个字段换成预警类型，与 HBaseCRUD 的解析一致 */
	public String toHBaseString() {
		// Limit -1 keeps trailing empty fields so that the join restores every slot. A null
		// warnType is written as null.
		String[] f = super.toHBaseString().split("\\|", -1);
		f[10] = warnType;
		return String.join("|", f);
	}
}
