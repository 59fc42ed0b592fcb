/*
 * Tests component listeners declared in a temporary XML file: timed (type 1), once-a-day (type 2)
 * and message listeners (type 0) that pass work to FixTarget runnables. Each test builds a
 * component through start, which writes the XML and then runs init, initListener and start in that
 * order. The targets write every call into the shared calls list, and each test checks that list
 * to see who was called, with what data and how often. A last test runs a message loop and a
 * FixRunnable directly and checks that they end on interrupt while ShutdownFlag is false.
 */
package cn.com.allevel.vms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.allevel.vms.common.cache.ICacheManager;
import cn.com.allevel.vms.common.datastore.IPoolManager;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.shutdown.ShutdownFlag;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnable;
import cn.com.allevel.vms.common.threadpool.fix.FixRunnableFactory;
import cn.com.allevel.vms.common.threadpool.fix.FixTarget;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import org.junit.Test;

/**
 * 组件监听器：按组件 XML 的 listener 元素，定时(type 1)、每天定点(type 2)和消息(type 0，经 FixTarget 分发)
 */
public class ListenersTest {
	/**
	 * Shared by all tests and written from listener threads, so it is a synchronized list; it is
	 * never cleared, so each test looks only for strings that no other test produces.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Binary-name prefix for the nested target classes; the $ joins the outer and nested class
	 * names so adaptername can load them by name.
	 */
	static final String P = "cn.com.allevel.vms.common.ListenersTest$";

	/** 定时目标：记下每次调用的数据和连结名 */
	public static class Every implements ITarget {
		/**
		 * The simple class name makes each subclass record itself, so Daily, which inherits this
		 * method, writes "Daily:...".
		 */
		public void dataHandle(Object data, String connectName) {
			calls.add(getClass().getSimpleName() + ":" + data + ":" + connectName);
		}

		public boolean init(ICacheManager c, BusManager b, IPoolManager p, ExecutorService e, Object dh, String n) {
			return true;
		}
	}

	public static class Daily extends Every {
	}

	/** 消息目标：每个 FixRunnable 记下自己的名字和收到的消息 */
	public static class Fan extends FixTarget {
		/**
		 * Every runnable the factory hands out writes its own runnable name and the message it
		 * got, which lets the test see which runnable got which message.
		 */
		public FixRunnableFactory getFixRunnableFactory() {
			return new FixRunnableFactory() {
				public FixRunnable getFixRunnable() {
					return new FixRunnable() {
						public void run(Object data) {
							calls.add(getRunnableName() + ":" + data);
						}
					};
				}
			};
		}
	}

	/**
	 * Wraps the listener elements in a component element with a one-thread ListenerThreadsPool;
	 * the && chain stops at the first step that fails, and the assert then fails the test.
	 */
	static AbstractComponent start(String name, String listeners) throws Exception {
		File xml = File.createTempFile(name, ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), ("<component threadConfig=\"ListenerThreadsPool,1\">" + listeners + "</component>").getBytes("UTF-8"));
		AbstractComponent c = new AbstractComponent();
		c.setBusManager(BusManager.getBusInstance());
		c.setName("test." + name);
		assertTrue(c.init(new String[] { xml.getPath() }) && c.initListener(null) && c.start());
		return c;
	}

	static int count(String call) {
		// Copies the list first, because the synchronized list's copy is taken under its lock, so
		// frequency never walks the list while listener threads add to it.
		return Collections.frequency(new ArrayList<String>(calls), call);
	}

	@Test
	public void timedListenersCallWithNullDataUntilStopped() throws Exception {
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		hms.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Sets the daily listener two seconds ahead in GMT+08:00; for example, at 10:00:00.500
		// there it gives "10:00:02", which falls inside the wait of up to 5 seconds.
		String at = hms.format(new Date(System.currentTimeMillis() + 2000));
		AbstractComponent c = start("Timed", "<listener value=\"tick\" taskCount=\"1\" type=\"1\" delay=\"100\" period=\"100\" adaptername=\"" + P + "Every\"/>"
				+ "<listener value=\"tick\" taskCount=\"1\" type=\"2\" delay=\"" + at + "\" period=\"86400000\" adaptername=\"" + P + "Daily\"/>");
		for (int i = 0; i < 50 && count("Daily:null:null") == 0; i++)
			Thread.sleep(100);
		// After stop, the count is taken, and 300 ms later it must be unchanged, so a 100 ms timer
		// still running after stop would fail the last assert.
		c.stop();
		Thread.sleep(50);
		int every = count("Every:null:null");
		Thread.sleep(300);
		assertEquals(1, count("Daily:null:null"));
		// Roughly two seconds pass at a 100 ms period before the daily call, so at least 5 timed
		// calls are expected.
		assertTrue(every >= 5);
		assertEquals(every, count("Every:null:null"));
	}

	@Test
	public void fixTargetHandsMessagesToItsRunnablesInTurn() throws Exception {
		// The connect is created before the component starts so the listener has a connect to read
		// from.
		BusManager.getBusInstance().initMessageConnects(new String[] { "fan_in" });
		AbstractComponent c = start("Fanned", "<listener value=\"fan_in\" taskCount=\"2\" type=\"0\" adaptername=\"" + P + "Fan\"/>");
		for (int i = 0; i < 4; i++)
			BusManager.getBusInstance().getMessageConnect("fan_in").sendMessage("m" + i);
		// With taskCount 2, messages alternate between runnables 0 and 1, so m0 and m2 go to the
		// runnable named fan_in_RUN_(0) and m1 and m3 go to fan_in_RUN_(1).
		List<String> want = Arrays.asList("fan_in_RUN_(0):m0", "fan_in_RUN_(1):m1", "fan_in_RUN_(0):m2", "fan_in_RUN_(1):m3");
		for (int i = 0; i < 50 && !calls.containsAll(want); i++)
			Thread.sleep(100);
		c.stop();
		assertTrue(calls.toString(), calls.containsAll(want));
	}

	/** 消息监听器和 FixRunnable 在 ShutdownFlag 为 false 时被中断：中断状态复位后结束，不空转 */
	@Test
	public void interruptedLoopsEndWhenTheShutdownFlagIsFalse() throws Exception {
		BusManager.getBusInstance().initMessageConnects(new String[] { "stop_in" });
		ConnectListener listener = new ConnectListener(0, 0, 0);
		listener.init("stop_in", BusManager.getBusInstance(), new Every());
		Thread[] loops = { new Thread(listener), new Thread(new Fan().getFixRunnableFactory().getFixRunnable()) };
		// The flag is false only during this test and is set back to true in finally, even when an
		// assert fails.
		ShutdownFlag.shutdownFlag = false;
		try {
			// Each loop is started, interrupted after 100 ms, and must have ended within 2
			// seconds, one loop at a time.
			for (Thread t : loops) {
				t.start();
				Thread.sleep(100);
				t.interrupt();
				t.join(2000);
				assertFalse(t.isAlive());
			}
		} finally {
			ShutdownFlag.shutdownFlag = true;
		}
	}
}
