/* Stand-in for the HBase client's CellUtil: in-memory, called members only. */
package org.apache.hadoop.hbase;

public class CellUtil {
	public static byte[] cloneRow(Cell cell) {
		return cell.row.clone();
	}

	public static byte[] cloneFamily(Cell cell) {
		return cell.family.clone();
	}

	public static byte[] cloneQualifier(Cell cell) {
		return cell.qualifier.clone();
	}

	public static byte[] cloneValue(Cell cell) {
		return cell.value.clone();
	}
}
