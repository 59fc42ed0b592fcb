/* Stand-in for the HBase client's HConnectionManager: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;

public class HConnectionManager {
	public static HConnection createConnection(Configuration conf) throws IOException {
		return new HConnection(conf);
	}
}
