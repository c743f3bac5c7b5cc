/*
 * Checks that PooledBasicDataSourceFactory.createDataSources builds a PooledBasicDataSource from
 * DBCP-style properties against in-memory H2. It also checks that creation throws SQLException
 * when the database cannot be reached, and that it returns promptly when the configured maximum
 * allows no connection.
 */
package com.lorsalio.megaengine.common.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.Test;

class PooledBasicDataSourceFactoryTest {

	@Test
	void buildsAPooledSourceFromTheProperties() throws Exception {
		Properties p = new Properties();
		p.setProperty("driverClassName", "org.h2.Driver");
		p.setProperty("url", "jdbc:h2:mem:factory");
		p.setProperty("username", "sa");
		p.setProperty("password", "");
		// maxActive is given here, yet the assertion below expects it to show up as getMaxTotal.
		p.setProperty("maxActive", "3");
		p.setProperty("reconnectInitDelay", "1000");

		BasicDataSource ds = PooledBasicDataSourceFactory.createDataSources(p);
		try {
			assertTrue(ds instanceof PooledBasicDataSource);
			assertEquals(3, ds.getMaxTotal());
			try (Connection c = ds.getConnection()) {
				assertTrue(c.isValid(1));
			}
			// Closing the connection returns it to the pool, which leaves exactly one idle
			// connection.
			assertEquals(1, ((PooledBasicDataSourceMBean) ds).getNumIdle());
		} finally {
			ds.close();
		}
	}

	@Test
	void failsOnlyWhileTheDatabaseCannotBeReached() throws Exception {
		Properties p = new Properties();
		p.setProperty("driverClassName", "org.h2.Driver");
		// Relies on no H2 server listening on this port, so the connection attempt fails.
		p.setProperty("url", "jdbc:h2:tcp://127.0.0.1:24996/mem:closed");
		p.setProperty("username", "sa");
		p.setProperty("password", "");

		assertThrows(SQLException.class, () -> PooledBasicDataSourceFactory.createDataSources(p));

		// A pool that allows no connection is still created, without waiting for one.
		p.setProperty("url", "jdbc:h2:mem:none");
		// Both an unparsable value and 0 are expected to give maxTotal 0. The 10-second limit
		// fails the test if creation waits for a connection.
		for (String maxTotal : new String[] { "lots", "0" }) {
			p.setProperty("maxTotal", maxTotal);
			BasicDataSource ds = assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> PooledBasicDataSourceFactory.createDataSources(p));
			assertEquals(0, ds.getMaxTotal());
			ds.close();
		}
	}
}
