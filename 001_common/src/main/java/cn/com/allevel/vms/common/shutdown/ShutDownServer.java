/*
 * Publishes a shutdown endpoint over RMI. blind() scans ports from 1100 upward, creates a registry
 * on the first free one, binds a ServerStopImpl there under shutDownService and records the URL in
 * ../tmp/<LOG_DIR>.dat for ShutDownClient. blindPort ends the scan and keeps doBlind from binding
 * twice.
 */
package cn.com.allevel.vms.common.shutdown;

import cn.com.allevel.vms.common.MainServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShutDownServer {

	private boolean blindPort = false;

	/**
	 * Incremented before each attempt, so the first port tried is 1100.
	 */
	private int port = 1099;

	private static Log log = LogFactory.getLog(ShutDownServer.class);

	public ShutDownServer() {

	}

	private void doBlind(MainServer server) throws RemoteException,
			MalformedURLException, UnknownHostException {
		if (!blindPort) {
			InetAddress addr = null;
			addr = InetAddress.getLocalHost();
			String ip = addr.getHostAddress(); // 获得本机IP

			log.debug("ip:" + ip);

			IServerStop serverStop = new ServerStopImpl(server);

			log.debug("new serverStop" + serverStop);

			// Throws RemoteException when the port is taken; blindPort is still false then, so
			// blind() moves on to the next port.
			LocateRegistry.createRegistry(port);

			blindPort = true;
			String urlStr = "rmi://" + ip + ":" + port + "/shutDownService";
			Naming.rebind(urlStr, serverStop);
			// Overwrites the file with this one address followed by the separator ShutDownClient
			// splits on.
			setUrl(urlStr + ";");

			log.debug("RMI服务已经启动！" + urlStr);
		}
	}

	/**
	 * 绑定特定的端口
	 *
	 * @param server
	 *            MainServer
	 */
	public void blind(MainServer server) {
		// At most 100 attempts, covering ports 1100 to 1199; after a failure past registry
		// creation the flag is already set, so the loop stops once it has logged that failure.
		for (int i = 0; i < 100; i++) {
			if (blindPort)
				break;
			port++;
			try {
				doBlind(server);
			} catch (RemoteException e) {
				if (blindPort)
					log.warn("", e);
				else
					log.debug("端口被占用，重选端口");
			} catch (MalformedURLException e) {
				log.warn("", e);
			} catch (UnknownHostException e) {
				log.warn("", e);
			}
		}
	}

	/**
	 * 写入地址到指定文件
	 *
	 * @param urlStr
	 *            String
	 */
	public void setUrl(String urlStr) {

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		try {
			File fileExis = new File("../tmp/");
			if (!fileExis.exists()) {
				fileExis.mkdirs();
			}
			String filePath = System.getProperty("LOG_DIR");
			String file = "../tmp/" + filePath + ".dat";

			log.debug("file:" + file);
			fos = new FileOutputStream(file, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(urlStr);
			osw.close();
		} catch (Exception e) {
			log.warn("", e);
		}
	}
}
