/*
 * Filters HBase cells on the number in the third '|'-separated field of each value. It compares
 * that number's 8-byte Bytes.toBytes form and skips cells for which doCompare returns true.
 */
package cn.com.allevel.vms.common.hbasefilter;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.filter.ByteArrayComparable;
import org.apache.hadoop.hbase.filter.ValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class ValueLonFilters extends ValueFilter {

	public ValueLonFilters(CompareOp valueCompareOp, ByteArrayComparable valueComparator) {
		super(valueCompareOp, valueComparator);
	}

	public ReturnCode filterKeyValue(final Cell keyValue) {
		String value = new String( CellUtil.cloneValue(keyValue));
		String[] splf = value.split("\\|");
		// For "a|b|116.4|39.9" this parses 116.4; a value with fewer fields or non-numeric text
		// throws.
		double lon = Double.parseDouble(new String(splf[2]));
		if(doCompare(compareOp, comparator, Bytes.toBytes(lon), 0,Bytes.toBytes(lon).length)){
			return ReturnCode.SKIP;
		}else{
			return ReturnCode.INCLUDE;
		}		
    }
}
