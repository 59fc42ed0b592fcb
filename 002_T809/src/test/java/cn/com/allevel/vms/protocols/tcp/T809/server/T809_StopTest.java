package cn.com.allevel.vms.protocols.tcp.T809.server;

import static org.junit.Assert.assertTrue;

import cn.com.allevel.vms.common.shutdown.ShutDownClient;
import cn.com.allevel.vms.stubs.StubsMain;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The stop command (ShutDownClient over RMI) stops a server started from its main in its own process.
 */
public class T809_StopTest {

	/**
	 * Any failure to connect, whatever the cause, counts as not listening.
	 */
	static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 9809)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void stopCommandStopsTheServer() throws Exception {
		Properties settings = new Properties();
		settings.load(new FileInputStream("../config/stubs/stubs.properties"));
		new StubsMain().start(settings);
		File address = new File("../tmp/T809_stop.dat");
		// Removing an earlier run's file keeps the wait below from ending too early.
		address.delete();
		String host = InetAddress.getLocalHost().getHostName();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Ddubbo.application.qos.enable=false",
				"-DDUBBO_IP_TO_BIND=" + host, "-DDUBBO_IP_TO_REGISTRY=" + host, "-Djava.rmi.server.hostname=127.0.0.1",
				"-DLOG_DIR=T809_stop", "-cp", System.getProperty("java.class.path"), T809_Server.class.getName(),
				"../config/T809/", "server.xml").inheritIO().start();
		try {
			// At most 600 polls of 100 ms, about 60 seconds; length() is 0 while the file is
			// missing.
			for (int i = 0; i < 600 && (address.length() == 0 || !listening()); i++) {
				Thread.sleep(100);
			}
			assertTrue(listening());
			// Matches the -DLOG_DIR value passed to the server process.
			System.setProperty("LOG_DIR", "T809_stop");
			ShutDownClient.main(new String[0]);
			assertTrue(server.waitFor(30, TimeUnit.SECONDS));
			assertTrue(!listening());
		} finally {
			// Runs even when an assertion fails, so a failed test does not leave the child JVM
			// running.
			server.destroyForcibly();
		}
	}
}
