/*
 * Connection pool wrapper. The static factory reads db.properties from a directory path, builds a
 * DBCP BasicDataSource from it and returns the wrapper; callers then borrow connections, give each
 * back by closing it, and finally close the pool. The directory string is concatenated as is, so
 * it needs its trailing separator. Any load or build failure gives null, not an exception.
 */
package cn.com.allevel.vms.common.datastore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DBCP数据库连接池管理器，配置读自 &lt;configDir&gt;db.properties
 * （driverClassName, url, username, password, maxActive, maxIdle, maxWait, validationQuery 等）
 */
public class DBCPPoolManager implements IPoolManager {
	private static Log log = LogFactory.getLog(DBCPPoolManager.class);

	private BasicDataSource dataSource;

	private DBCPPoolManager(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 创建连接池，失败时记录日志并返回null
	 */
	public static IPoolManager getPoolManager(String configDir) {
		Properties props = new Properties();
		// try-with-resources closes the file whether or not the pool builds.
		try (InputStream in = new FileInputStream(configDir + "db.properties")) {
			props.load(in);
			return new DBCPPoolManager((BasicDataSource) BasicDataSourceFactory.createDataSource(props));
		} catch (Exception e) {
			log.error("DB pool init failed: " + configDir + "db.properties", e);
			return null;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	@Override
	public void closeConnection(Connection con) throws SQLException {
		// Closing a pooled connection returns it to the pool rather than ending the physical link.
		con.close();
	}

	@Override
	public void close() throws SQLException {
		dataSource.close();
	}
}
