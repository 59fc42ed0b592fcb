/* Stand-in for the HBase client's BinaryComparator: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

import org.apache.hadoop.hbase.util.Bytes;

public class BinaryComparator extends ByteArrayComparable {
	public BinaryComparator(byte[] value) {
		super(value);
	}

	/** 无符号字节序 */
	public int compareTo(byte[] value, int offset, int length) {
		return Bytes.compareTo(this.value, 0, this.value.length, value, offset, length);
	}
}
