/* Stand-in for the HBase client's HBaseConfiguration: in-memory, called members only. */
package org.apache.hadoop.hbase;

import org.apache.hadoop.conf.Configuration;

public class HBaseConfiguration {
	/** 没有集群可连，不读 hbase-site.xml，返回空配置 */
	public static Configuration create() {
		return new Configuration();
	}
}
