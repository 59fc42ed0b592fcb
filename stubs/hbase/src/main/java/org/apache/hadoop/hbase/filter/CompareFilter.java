/* Stand-in for the HBase client's CompareFilter: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

public abstract class CompareFilter extends Filter {
	/** 单元格数据与比较值的关系 */
	public enum CompareOp {
		/**
		 * Only two of HBase's compare operators exist here.
		 */
		LESS_OR_EQUAL, GREATER_OR_EQUAL
	}

	protected CompareOp compareOp;
	protected ByteArrayComparable comparator;

	public CompareFilter(CompareOp compareOp, ByteArrayComparable comparator) {
		this.compareOp = compareOp;
		this.comparator = comparator;
	}

	/** 同 HBase：返回 true 表示关系不成立，单元格该滤掉 */
	protected boolean doCompare(CompareOp compareOp, ByteArrayComparable comparator, byte[] data, int offset, int length) {
		int r = comparator.compareTo(data, offset, length);
		return compareOp == CompareOp.LESS_OR_EQUAL ? r < 0 : r > 0;
	}
}
