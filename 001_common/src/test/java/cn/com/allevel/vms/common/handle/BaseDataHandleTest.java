/*
 * A task handle from startLogTime, closed with endLogTime, gives at least the 50 ms slept; ending
 * the same handle again returns 0.
 */
package cn.com.allevel.vms.common.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseDataHandleTest {

	@Test
	public void measuresATaskOnce() throws Exception {
		BaseDataHandle h = new BaseDataHandle();
		long task = h.startLogTime("doProcessGPSInfo");
		Thread.sleep(50);
		assertTrue(h.endLogTime(task) >= 50);
		assertEquals(0L, h.endLogTime(task));
	}
}
