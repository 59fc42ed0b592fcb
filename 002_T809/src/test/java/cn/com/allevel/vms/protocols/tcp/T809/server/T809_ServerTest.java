package cn.com.allevel.vms.protocols.tcp.T809.server;

import static org.junit.Assert.assertEquals;

import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_ProtocolAnalysis;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1001;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1002;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1003;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1005;
import cn.com.allevel.vms.stubs.StubsMain;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server started from its main with config/T809, the stubs' ZooKeeper and peers in the same JVM,
 * and a lower platform on a socket.
 */
public class T809_ServerTest {

	static final T809_ProtocolAnalysis analysis = new T809_ProtocolAnalysis();

	@BeforeClass
	public static void start() throws Exception {
		// Dubbo registers no 127.x address; the host name resolves to 127.0.0.1
		System.setProperty("DUBBO_IP_TO_BIND", InetAddress.getLocalHost().getHostName());
		System.setProperty("DUBBO_IP_TO_REGISTRY", InetAddress.getLocalHost().getHostName());
		System.setProperty("LOG_DIR", "T809_test");
		Properties settings = new Properties();
		settings.load(new FileInputStream("../config/stubs/stubs.properties"));
		new StubsMain().start(settings);
		T809_Server.main(new String[] { "../config/T809/", "server.xml" });
	}

	static Socket connect() throws Exception {
		Socket socket = new Socket("127.0.0.1", 9809);
		socket.setSoTimeout(10000);
		return socket;
	}

	static <B extends IMessageBody> byte[] frame(B body) {
		T809_MessageHeader header = new T809_MessageHeader();
		header.setMessageID(body.getMessageID());
		return analysis.pack(new CommonMessage<B>((Integer) body.getMessageID(), header, body));
	}

	/** writes the parts one by one and decodes the reply */
	static IMessage<?> exchange(Socket socket, byte[]... parts) throws Exception {
		for (byte[] part : parts) {
			socket.getOutputStream().write(part);
			socket.getOutputStream().flush();
			Thread.sleep(100);
		}
		byte[] reply = new byte[1024];
		int length = socket.getInputStream().read(reply);
		return analysis.unpack(Arrays.copyOf(reply, length));
	}

	static T809_0x1001 login(String password) {
		T809_0x1001 login = new T809_0x1001();
		login.setUserID(10000000);
		login.setPASSWORD(password);
		login.setDOWN_LINK_IP("127.0.0.1");
		login.setDOWN_LINK_PORT((short) 9810);
		return login;
	}

	@Test
	public void loginHeartbeatLogout() throws Exception {
		try (Socket socket = connect()) {
			IMessage<?> reply = exchange(socket, frame(login("10000000")));
			assertEquals(0x1002, reply.getMessageID());
			assertEquals(0, ((T809_0x1002) reply.getMessageBody()).getRESUL());

			byte[] heartbeat = frame(new T809_0x1005());
			assertEquals(0x1006, exchange(socket, Arrays.copyOf(heartbeat, 10),
					Arrays.copyOfRange(heartbeat, 10, heartbeat.length)).getMessageID());

			T809_0x1003 logout = new T809_0x1003();
			logout.setUSERID(10000000);
			logout.setPASSWORD("10000000");
			assertEquals(0x1004, exchange(socket, frame(logout)).getMessageID());
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try (Socket socket = connect()) {
			assertEquals(4, ((T809_0x1002) exchange(socket, frame(login("wrong"))).getMessageBody()).getRESUL());
		}
	}
}
