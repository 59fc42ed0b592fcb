/* Stand-in for Hadoop's Configuration: in-memory, called members only. */
package org.apache.hadoop.conf;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
	private final Map<String, String> props = new HashMap<>();

	/** 同 Hadoop：值不能为 null */
	public void set(String name, String value) {
		if (value == null) {
			throw new IllegalArgumentException("The value of property " + name + " must not be null");
		}
		props.put(name, value);
	}

	/**
	 * Gives the stored text as is, with no ${...} expansion, unlike Hadoop.
	 */
	public String get(String name) {
		return props.get(name);
	}
}
