package cn.com.allevel.vms.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: logUtils
 * @Description: 日志处理类，用来暂存GPS数据
 * 
 */
public class logUtils {
	private Log log = LogFactory.getLog(logUtils.class);

	/**
	 * Shared by every instance; it is used as a raw prefix, so it must end with a path separator
	 * or file names get glued onto the last directory name.
	 */
	private static String dirName;

	public String getDirName() {
		return dirName;
	}

	public static void setDirName(String dirName) {
		logUtils.dirName = dirName;
	}

	private LogReader reader;

	public LogReader getReader() {
		return reader;
	}

	public void setReader(LogReader reader) {
		this.reader = reader;
	}

	/**
	 * The lock is per instance, so appends and the rename are only kept apart when they go through
	 * the same logUtils object.
	 */
	ReentrantLock lock = new ReentrantLock();

	/**
	 * @Title: writeGPSLog
	 * @Description: 写GPS日志(vid.log)
	 * @param vid 终端ID
	 * @param gps 报文内容
	 * @throws IOException
	 */
	public void writeGPSLog(String vid, String gps) throws IOException {
		OutputStreamWriter out = null;
		// Resolved before the directory is created, so an invalid vid fails here without touching
		// the disk.
		File file = logFile(vid);
		lock.lock();
		try {
			File mkdir = new File(dirName);
			if (!mkdir.exists() && !mkdir.isDirectory()) {
				mkdir.mkdir();
				mkdir.createNewFile();
			}

			out = new OutputStreamWriter(new FileOutputStream(file, true));
			out.write(gps + "\r\n");
			out.flush();
		} finally {
			lock.unlock();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * @Title: readGPSLogAndRname
	 * @Description: 将GPS日志(vid.log)改名为vid.bak.log后读取
	 * @param vid 终端ID
	 * @return boolean true/false
	 * @throws IOException
	 */
	public boolean readGPSLogAndRname(String vid) throws IOException {
		// Renaming first lets new writes start a fresh vid.log while the old content is read; a
		// failed rename is ignored and the read then finds no .bak file and returns false. A .bak
		// file that an earlier read left is read first and not overwritten.
		File file = logFile(vid);
		File reFile = logFile(vid + ".bak");
		try {
			lock.lock();
			if (!reFile.exists()) {
				file.renameTo(reFile);
			}
		} catch (Exception e) {

		} finally {
			lock.unlock();
		}
		return readGPSLog(vid + ".bak");
	}

	/**
	 * @Title: readGPSLog
	 * @Description: 读GPS日志(vid.log)，读完后删除该文件
	 * @param vid 终端ID
	 * @return boolean true/false
	 * @throws IOException
	 */
	public boolean readGPSLog(String vid) throws IOException {
		File file = logFile(vid);
		if (!file.exists()) {
			return false;
		}
		BufferedReader br = null;
		boolean read = false;
		try {
			InputStreamReader isreader = new InputStreamReader(
					new FileInputStream(file));
			br = new BufferedReader(isreader);
			String line = "";
			line = br.readLine();
			int i = 1;
			while (line != null) {
				reader.logReader(line.getBytes(), vid);
				log.debug("第" + i++ + "条" + line);
				line = br.readLine();
			}
			read = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (br != null) {
				br.close();
			}
			// The file is deleted only when every line was read; when reading stops early on an
			// error it stays and false is returned.
			if (read) {
				file.delete();
			}
		}

	}

	/**
	 * Rejects any name whose resolved parent differs from the directory of dirName, so a name
	 * containing separators or ".." throws IOException.
	 */
	private static File logFile(String name) throws IOException {
		File file = new File(dirName + name + ".log");
		File base = new File(dirName + ".log").getAbsoluteFile()
				.getParentFile().getCanonicalFile();
		File parent = file.getAbsoluteFile().getParentFile().getCanonicalFile();
		if (!base.equals(parent)) {
			throw new IOException("Invalid log file name: " + name);
		}
		return file;
	}
}
