/* Stand-in for the HBase client's ByteArrayComparable: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

public abstract class ByteArrayComparable {
	byte[] value;

	public ByteArrayComparable(byte[] value) {
		this.value = value;
	}

	/** 比较值与给定数据比较 */
	public abstract int compareTo(byte[] value, int offset, int length);
}
