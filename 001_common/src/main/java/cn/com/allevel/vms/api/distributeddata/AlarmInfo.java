/*
 * GPSInfo record that also carries an alarm type and writes it into its stored string in place of
 * one slot.
 */
package cn.com.allevel.vms.api.distributeddata;

/**
 * 报警数据：记录第 10 个字段为报警类型
 */
public class AlarmInfo extends GPSInfo {
	private String alarmType;

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	/** 第 10 个字段换成报警类型，与 HBaseCRUD 的解析一致 */
	public String toHBaseString() {
		// Limit -1 keeps trailing empty fields, so joining back restores all 23 slots.
		String[] f = super.toHBaseString().split("\\|", -1);
		// Index 10 is the alarmTag slot of the parent string, provided vehicleID holds no '|'. A
		// null alarmType is written as the text null.
		f[10] = alarmType;
		return String.join("|", f);
	}
}
