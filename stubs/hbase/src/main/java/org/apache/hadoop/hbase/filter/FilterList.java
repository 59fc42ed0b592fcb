/* Stand-in for the HBase client's FilterList: in-memory, called members only. */
package org.apache.hadoop.hbase.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.Cell;

/** MUST_PASS_ALL（缺省）：依次调用各过滤器，第一个非 INCLUDE 的结果即为结果 */
public class FilterList extends Filter {
	private final List<Filter> filters = new ArrayList<>();

	public FilterList(Filter... rowFilters) {
		filters.addAll(Arrays.asList(rowFilters));
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	public ReturnCode filterKeyValue(Cell cell) {
		for (Filter f : filters) {
			ReturnCode code = f.filterKeyValue(cell);
			if (code != ReturnCode.INCLUDE) {
				return code;
			}
		}
		return ReturnCode.INCLUDE;
	}
}
