/*
 * A DBCP2 BasicDataSource that also implements its MBean interface. getConnection and close only
 * pass through to the pooled parent, and close stays synchronized.
 */
package com.lorsalio.megaengine.common.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

public class PooledBasicDataSource extends BasicDataSource implements PooledBasicDataSourceMBean {

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.sql.DataSource#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		return super.getConnection();
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void close() throws SQLException {
		super.close();
	}
}
