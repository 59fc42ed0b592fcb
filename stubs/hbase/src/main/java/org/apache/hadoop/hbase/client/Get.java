/* Stand-in for the HBase client's Get: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

public class Get {
	final byte[] row;

	public Get(byte[] row) {
		this.row = row;
	}
}
