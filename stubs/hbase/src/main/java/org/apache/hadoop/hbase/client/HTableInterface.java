/* Stand-in for the HBase client's HTableInterface: in-memory, called members only. */
package org.apache.hadoop.hbase.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.util.Bytes;

/** 表的一个句柄：数据在进程内共享，写缓冲属于句柄 */
public class HTableInterface {
	/** 表名 -> 行键 -> 列族 -> 列 -> 时间戳 -> 单元格，键按无符号字节序 */
	private static final Map<String, TreeMap<byte[], TreeMap<byte[], TreeMap<byte[], TreeMap<Long, Cell>>>>> TABLES = new HashMap<>();
	private final TreeMap<byte[], TreeMap<byte[], TreeMap<byte[], TreeMap<Long, Cell>>>> rows;
	private final long writeBufferSize;
	private final List<Put> buffer = new ArrayList<>();
	private long bufferSize;
	private boolean autoFlush = true;

	HTableInterface(String tableName, long writeBufferSize) {
		synchronized (TABLES) {
			// Unlike HBase, which fails on a table that was never created, an unknown name gets a
			// new empty table here, shared by every handle on that name in this process.
			rows = TABLES.computeIfAbsent(tableName, k -> map());
		}
		this.writeBufferSize = writeBufferSize;
	}

	private static <V> TreeMap<byte[], V> map() {
		return new TreeMap<>((a, b) -> Bytes.compareTo(a, 0, a.length, b, 0, b.length));
	}

	public void setAutoFlushTo(boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	/** 不自动提交时留在写缓冲，缓冲超过大小或 flushCommits/close 时才写入 */
	public synchronized void put(Put put) throws IOException {
		buffer.add(put);
		bufferSize += put.size;
		if (autoFlush || bufferSize > writeBufferSize) {
			flushCommits();
		}
	}

	public void put(List<Put> puts) throws IOException {
		for (Put put : puts) {
			put(put);
		}
	}

	/** 同一行、列、时间戳的后写覆盖先写 */
	public synchronized void flushCommits() throws IOException {
		synchronized (rows) {
			for (Put put : buffer) {
				for (Cell c : put.cells) {
					rows.computeIfAbsent(put.row, k -> map()).computeIfAbsent(CellUtil.cloneFamily(c), k -> map())
							.computeIfAbsent(CellUtil.cloneQualifier(c), k -> new TreeMap<>()).put(c.getTimestamp(), c);
				}
			}
		}
		buffer.clear();
		bufferSize = 0;
	}

	public void close() throws IOException {
		flushCommits();
	}

	public void delete(List<Delete> deletes) throws IOException {
		synchronized (rows) {
			for (Delete d : deletes) {
				// Removes the row with all its cells, whereas HBase's Delete(row) leaves cells
				// whose timestamp is later than the time of the delete.
				rows.remove(d.row);
			}
		}
	}

	public Result get(Get get) throws IOException {
		synchronized (rows) {
			return read(rows.get(get.row), null);
		}
	}

	/** 正向从 startRow（含）到 stopRow（不含）；反向从 startRow（含）往小走到 stopRow（不含）。空键不设限 */
	public ResultScanner getScanner(Scan scan) throws IOException {
		List<Result> results = new ArrayList<>();
		synchronized (rows) {
			NavigableMap<byte[], TreeMap<byte[], TreeMap<byte[], TreeMap<Long, Cell>>>> m = scan.reversed ? rows.descendingMap() : rows;
			if (scan.startRow.length > 0) {
				m = m.tailMap(scan.startRow, true);
			}
			for (Map.Entry<byte[], TreeMap<byte[], TreeMap<byte[], TreeMap<Long, Cell>>>> e : m.entrySet()) {
				if (scan.stopRow.length > 0 && m.comparator().compare(e.getKey(), scan.stopRow) >= 0) {
					break;
				}
				Result r = read(e.getValue(), scan.filter);
				if (r.rawCells().length > 0) {
					results.add(r);
				}
			}
		}
		return new ResultScanner(results);
	}

	/** 每列取最新版本，再交过滤器的 filterKeyValue 决定去留 */
	private static Result read(TreeMap<byte[], TreeMap<byte[], TreeMap<Long, Cell>>> row, Filter filter) {
		List<Cell> cells = new ArrayList<>();
		if (row != null) {
			for (TreeMap<byte[], TreeMap<Long, Cell>> family : row.values()) {
				for (TreeMap<Long, Cell> versions : family.values()) {
					Cell c = versions.lastEntry().getValue();
					if (filter == null || filter.filterKeyValue(c) == Filter.ReturnCode.INCLUDE) {
						cells.add(c);
					}
				}
			}
		}
		return new Result(cells.toArray(new Cell[0]));
	}
}
