/* Stand-in for the HBase client's Delete: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

/** 删除整行 */
public class Delete {
	final byte[] row;

	public Delete(byte[] row) {
		this.row = row;
	}
}
