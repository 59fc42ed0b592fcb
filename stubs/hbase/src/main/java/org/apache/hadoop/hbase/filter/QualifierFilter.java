/* Stand-in for the HBase client's QualifierFilter: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;

public class QualifierFilter extends CompareFilter {
	public QualifierFilter(CompareOp op, ByteArrayComparable qualifierComparator) {
		super(op, qualifierComparator);
	}

	/** 按列名比较 */
	public ReturnCode filterKeyValue(Cell cell) {
		byte[] q = CellUtil.cloneQualifier(cell);
		return q.length > 0 && doCompare(compareOp, comparator, q, 0, q.length) ? ReturnCode.SKIP : ReturnCode.INCLUDE;
	}
}
