/*
 * Tests the connection pool built from a config directory: one round-trip query, then a connect
 * with a wrong password.
 */
package cn.com.allevel.vms.common.datastore;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * 连接池对 .ci/run 启动的 MariaDB（config/T809/db.properties 的库和用户）
 */
public class DBCPPoolManagerTest {

	@Test
	public void connectQueryReturnClose() throws Exception {
		// The directory path is relative to the working directory and must end in a slash.
		IPoolManager pool = DBCPPoolManager.getPoolManager("../config/T809/");
		Connection con = pool.getConnection();
		// Binding 41 to the parameter gives 1 + 41 = 42, which proves the parameter reached the
		// database.
		PreparedStatement ps = con.prepareStatement("SELECT 1 + ?");
		ps.setInt(1, 41);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		pool.closeConnection(con);
		assertTrue(con.isClosed());
		pool.close();
	}

	/** 错误口令：getConnection 抛出驱动的 SQLException（拒绝访问） */
	@Test
	public void wrongPassword() throws Exception {
		File dir = Files.createTempDirectory("db").toFile();
		dir.deleteOnExit();
		new File(dir, "db.properties").deleteOnExit();
		String props = new String(Files.readAllBytes(new File("../config/T809/db.properties").toPath()), "UTF-8");
		// The (?m) flag makes ^ and $ match at each line, so only the password= line is replaced
		// and every other setting is kept.
		Files.write(new File(dir, "db.properties").toPath(), props.replaceAll("(?m)^password=.*$", "password=wrong").getBytes("UTF-8"));
		IPoolManager pool = DBCPPoolManager.getPoolManager(dir.getPath() + "/");
		try {
			pool.getConnection();
			fail();
		} catch (SQLException e) {
			Throwable t = e;
			// Walks to the innermost cause, since the pool may wrap the driver's SQLException.
			while (t.getCause() != null) {
				t = t.getCause();
			}
			assertTrue(t instanceof SQLException);
			assertTrue(t.getMessage(), t.getMessage().contains("Access denied"));
		}
		pool.close();
	}
}
