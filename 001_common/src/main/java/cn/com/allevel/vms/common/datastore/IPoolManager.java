/*
 * Callers obtain a Connection and hand it back through closeConnection; each of the three methods
 * may throw SQLException.
 */
package cn.com.allevel.vms.common.datastore;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * @Description:连接池管理基本接口
 */

public interface IPoolManager {
	public Connection getConnection() throws SQLException;
	
	public void closeConnection(Connection con) throws SQLException;
	
	public void close() throws SQLException;
}
