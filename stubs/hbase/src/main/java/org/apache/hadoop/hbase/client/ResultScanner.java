/* Stand-in for the HBase client's ResultScanner: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import java.util.Iterator;
import java.util.List;

public class ResultScanner {
	private final List<Result> results;

	ResultScanner(List<Result> results) {
		this.results = results;
	}

	public Iterator<Result> iterator() {
		return results.iterator();
	}

	/** 结果在打开扫描时已取到内存，无服务端资源要释放 */
	public void close() {
	}
}
