/*
 * Filters HBase cells on the number at index 3, the fourth '|'-separated field of each value. It
 * hands that double's 8-byte encoding to doCompare, and a true result skips the cell.
 */
package cn.com.allevel.vms.common.hbasefilters;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.filter.ByteArrayComparable;
import org.apache.hadoop.hbase.filter.ValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class ValueLatFilters extends ValueFilter {

	public ValueLatFilters(CompareOp valueCompareOp, ByteArrayComparable valueComparator) {
		super(valueCompareOp, valueComparator);
	}

	public ReturnCode filterKeyValue(final Cell keyValue) {
		String value = new String( CellUtil.cloneValue(keyValue));
		String[] splf = value.split("\\|");
		// For "a|b|116.4|39.9" this parses 39.9; a value with fewer fields or non-numeric text
		// throws.
		double lat = Double.parseDouble(new String(splf[3]));
		if(doCompare(compareOp, comparator, Bytes.toBytes(lat), 0,Bytes.toBytes(lat).length)){
			return ReturnCode.SKIP;
		}else{
			return ReturnCode.INCLUDE;
		}		
    }
}
