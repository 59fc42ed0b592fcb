/* Stand-in for the HBase client's Filter: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

import org.apache.hadoop.hbase.Cell;

public abstract class Filter {
	public enum ReturnCode {
		INCLUDE, SKIP
	}

	/** 扫描时对每行每列的最新单元格调用：INCLUDE 保留，SKIP 丢弃 */
	public abstract ReturnCode filterKeyValue(Cell cell);
}
