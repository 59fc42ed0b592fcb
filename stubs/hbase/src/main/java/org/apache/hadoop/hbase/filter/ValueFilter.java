/* Stand-in for the HBase client's ValueFilter: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

/** 只作项目自定义值过滤器的基类，filterKeyValue 由子类实现 */
public abstract class ValueFilter extends CompareFilter {
	public ValueFilter(CompareOp valueCompareOp, ByteArrayComparable valueComparator) {
		super(valueCompareOp, valueComparator);
	}
}
