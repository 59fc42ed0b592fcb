/*
 * Command-line stopper that reads the RMI addresses a running process recorded in
 * ../tmp/<LOG_DIR>.dat, asks each one to stop, and then empties that file. The path is relative to
 * the working directory and built from the LOG_DIR system property, so this must run with the same
 * directory and property as the ShutDownServer that wrote it.
 */
package cn.com.allevel.vms.common.shutdown;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.UnmarshalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShutDownClient {

	private static Log log = LogFactory.getLog(ShutDownClient.class);

	public static void main(String[] args) {
		try {
			// If the file cannot be read this is null, so split throws and the outer catch logs it
			// without clearing the file.
			String urlStr = getUrl();

			String[] urls = urlStr.split(";");
			for (String url : urls) {
				log.debug("url为：" + url);
				if (!url.equals("")) {
					IServerStop serverStop = null;
					try {
						serverStop = (IServerStop) Naming.lookup(url);
						serverStop.serverStop();
					} catch (UnmarshalException ume) {
						// 对方进程退出时连接被断开，忽略
					} catch (ConnectException ce) {
						// 服务已不可连接，忽略
					} catch (Exception e) {
						// 其余的服务照样停止
						log.warn(url, e);
					}
				} else {
					log.debug("url为空字符串");
				}
			}
			ShutDownClient.clear();
			log.debug("调用Stop方法，以及清除已经结束");
		} catch (Exception e) {
			log.warn("", e);
		}
	}

	/**
	 * 获取文件的url列表
	 */
	public static String getUrl() {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String str = null;
		try {
			String filePath = System.getProperty("LOG_DIR");
			String file = "../tmp/" + filePath + ".dat";

			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			// Only the first line is read; ShutDownServer writes its address and a trailing
			// separator with no line break.
			str = br.readLine();
			br.close();
		} catch (Exception ex) {
			log.warn("", ex);
		}
		return str;
	}

	/**
	 * 删除文件内容
	 */
	public static void clear() {

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		try {
			String filePath = System.getProperty("LOG_DIR");
			String file = "../tmp/" + filePath + ".dat";

			fos = new FileOutputStream(file, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("");
			osw.close();
		} catch (Exception ex) {
			log.warn("", ex);
		}
	}
}
