/*
 * Serializable holder for one stored cell: its row key, column family, qualifier, a long timestamp
 * and the cell value as a string. It only carries values between callers, and the setters store
 * whatever they are given without checks.
 */
package cn.com.allevel.vms.api.bean;

import java.io.Serializable;

/**
 * HBase 单元格数据
 */
public class DataValue implements Serializable {
	private String rowKey;
	private String familyKey;
	private String qualifierKey;
	/**
	 * Cell timestamp; it stays 0 if never set.
	 */
	private long timestaValue;
	private String dataValue;

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getFamilyKey() {
		return familyKey;
	}

	public void setFamilyKey(String familyKey) {
		this.familyKey = familyKey;
	}

	public String getQualifierKey() {
		return qualifierKey;
	}

	public void setQualifierKey(String qualifierKey) {
		this.qualifierKey = qualifierKey;
	}

	public long getTimestaValue() {
		return timestaValue;
	}

	public void setTimestaValue(long timestaValue) {
		this.timestaValue = timestaValue;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
