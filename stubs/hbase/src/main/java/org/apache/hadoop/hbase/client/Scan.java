/* Stand-in for the HBase client's Scan: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import org.apache.hadoop.hbase.filter.Filter;

public class Scan {
	byte[] startRow = new byte[0];
	byte[] stopRow = new byte[0];
	Filter filter;
	boolean reversed;

	/** 每次往返取的行数：内存中没有往返，不起作用 */
	public Scan setCaching(int caching) {
		return this;
	}

	/** 起始行（含）；反向扫描时为较大的键 */
	public Scan setStartRow(byte[] startRow) {
		this.startRow = startRow;
		return this;
	}

	/** 结束行（不含）；反向扫描时为较小的键 */
	public Scan setStopRow(byte[] stopRow) {
		this.stopRow = stopRow;
		return this;
	}

	public Scan setFilter(Filter filter) {
		this.filter = filter;
		return this;
	}

	public Scan setReversed(boolean reversed) {
		this.reversed = reversed;
		return this;
	}
}
