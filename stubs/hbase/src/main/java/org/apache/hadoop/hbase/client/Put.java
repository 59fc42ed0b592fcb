/* Stand-in for the HBase client's Put: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.Cell;

public class Put {
	final byte[] row;
	final List<Cell> cells = new ArrayList<>();
	/** 写缓冲中占的字节数 */
	long size;

	public Put(byte[] row) {
		this.row = row;
	}

	public Put add(byte[] family, byte[] qualifier, long ts, byte[] value) {
		cells.add(new Cell(row, family, qualifier, ts, value));
		// Counts only key, value and timestamp bytes, not the larger heap size HBase counts.
		size += row.length + family.length + qualifier.length + value.length + 8;
		return this;
	}
}
