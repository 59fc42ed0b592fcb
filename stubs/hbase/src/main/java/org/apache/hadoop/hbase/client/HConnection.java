/* Stand-in for the HBase client's HConnection: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;

public class HConnection {
	private final Configuration conf;

	HConnection(Configuration conf) {
		this.conf = conf;
	}

	/** 表不存在时新建；写缓冲大小取 hbase.client.write.buffer，缺省 2MB */
	public HTableInterface getTable(String tableName) throws IOException {
		String size = conf.get("hbase.client.write.buffer");
		return new HTableInterface(tableName, size == null ? 2097152 : Long.parseLong(size));
	}
}
