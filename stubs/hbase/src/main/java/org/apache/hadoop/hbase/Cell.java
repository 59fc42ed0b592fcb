/* Stand-in for the HBase client's Cell: in-memory, called members only. */
package org.apache.hadoop.hbase;

public class Cell {
	final byte[] row, family, qualifier, value;
	final long timestamp;

	public Cell(byte[] row, byte[] family, byte[] qualifier, long timestamp, byte[] value) {
		this.row = row;
		this.family = family;
		this.qualifier = qualifier;
		this.timestamp = timestamp;
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
