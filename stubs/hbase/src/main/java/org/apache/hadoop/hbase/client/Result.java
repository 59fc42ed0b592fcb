/* Stand-in for the HBase client's Result: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import org.apache.hadoop.hbase.Cell;

public class Result {
	private final Cell[] cells;

	Result(Cell[] cells) {
		this.cells = cells;
	}

	/** 一行中每列的最新单元格，按列族、列排序；行不存在时为空数组 */
	public Cell[] rawCells() {
		return cells;
	}
}
