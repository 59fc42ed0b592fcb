/*
 * RelationMap maps several related keys to one shared value array; updateRelation swaps one key
 * and sets the value at the given index, and removing by any key drops the whole group.
 */
package cn.com.allevel.vms.common.util.conllection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RelationMapTest {

	@Test
	public void relatedKeysStayTogether() {
		RelationMap<String, String> m = new RelationMap<String, String>();
		m.put(new String[] { "10001", "13800010001", "冀JE3810" }, new String[] { "vid", "sim", "plate" });
		assertSame(m.get("10001"), m.get("冀JE3810"));
		// Replaces the sim key with a new one tied to 10001 and sets index 1, so the old sim key
		// is gone and all keys see "newSim".
		m.updateRelation("13800019999", "10001", "newSim", 1);
		assertFalse(m.contains("13800010001"));
		assertEquals("newSim", m.get("冀JE3810")[1]);
		m.remove("13800019999");
		assertFalse(m.contains("10001") || m.contains("冀JE3810") || m.contains("13800019999"));
	}
}
