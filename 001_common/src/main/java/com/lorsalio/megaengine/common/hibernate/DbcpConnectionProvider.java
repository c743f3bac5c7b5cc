/*
 * Supplies Hibernate with JDBC connections from a pooled BasicDataSource that it looks up in
 * DataSourceRegistry by the "datasource" configuration value, rather than building a pool itself.
 * configure must run first: it sets the pool reference and the available flag, and stop clears
 * both, so getConnection throws once the provider is stopped. Connection open and close, startup
 * and session close each call logStatistics, which prints pool counts only when "connection.debug"
 * is true and info logging is on. unwrap hands out either this provider or the underlying pool.
 */
package com.lorsalio.megaengine.common.hibernate;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.hibernate.HibernateException;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.service.UnknownUnwrapTypeException;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.Stoppable;

/**
 * ConnectionProvider implementation for managing Hibernate connections in
 * <tt>BasicDataSource</tt> of commons.dbcp pool.
 * 
 */
public class DbcpConnectionProvider implements ConnectionProvider, Configurable,
		Stoppable {
	private static final long serialVersionUID = 7909853399733967940L;

	/** Logger for this class. */
	private static final Logger logger = LoggerFactory
			.getLogger(DbcpConnectionProvider.class);

	/** Pooled DataSource. */
	private BasicDataSource ds;

	/** isActive */
	private boolean available;
	
	/**
	 * Read once per instance from MegawareConstant with a default of false; it gates every info
	 * message this class writes.
	 */
	boolean isDebug = MegawareConstant.getBooleanValue("connection.debug", false);

	public DbcpConnectionProvider() {
	}

	/**
	 * Get the backend DataSource
	 * 
	 * @return The backend DataSource
	 */
	public DataSource getDataSource() {
		return ds;
	}

	/**
	 * Grabs a connection from the pool.
	 * 
	 * @return A connection pulled out of the contained DataSource.
	 */
	public Connection getConnection() throws SQLException {
		// The finally block logs pool statistics on every attempt while a pool is set, including
		// when the provider is closed or the pool throws.
		try {
			// Before configure or after stop this throws the unchecked HibernateException, not
			// SQLException, and the finally block still runs.
			if (!available) {
				throw new HibernateException("Provider is closed!");
			}
			return ds.getConnection();
		} finally {
			if (ds != null) {
				logStatistics("Open");
			}
		}
	}

	/** {@inheritedDoc} */
	public void configure(final Map configurationValues) throws HibernateException {
		try {
			String dsName = (String) configurationValues.get("datasource");
			
			// The cast assumes the registry holds a BasicDataSource under this name; any other
			// type raises ClassCastException, which the catch below turns into a
			// HibernateException.
			ds = (BasicDataSource) DataSourceRegistry.getInstance().lookup(dsName);
			available = true;

			logStatistics("Hibernate Startup...");
		} catch (final Exception ex) {
			String message = "Could not create a DBCP pool";
			Log.severe(logger, this.getClass().getName(),message,ex);
			// If the lookup already assigned a pool before the failure, it is closed and the
			// reference is dropped so the provider is not left holding a half-configured pool.
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception ee) {
					// swallow
				}
				ds = null;
			}
			throw new HibernateException(message, ex);
		}
		if(isDebug){
			if(Log.isInfoEnabled(logger))
				Log.info(logger,this.getClass().getName(),"Configure DBCPConnectionProvider complete");
		}
	}

	/**
	 * Formats the pool counters as, for example, "[Open]  active: 3 (max: 8)   idle: 2(max: 8)";
	 * it reads ds directly, so it relies on a pool being set whenever debug output is enabled.
	 */
	protected void logStatistics(String type) {
		if(isDebug){
			if(Log.isInfoEnabled(logger))
				Log.info(logger,this.getClass().getName(),"["
						+ type
						+ "]  "
						+ "active: "
						+ ds.getNumActive()
						+ " (max: " //$NON-NLS-2$ //$NON-NLS-3$
						+ ds.getMaxTotal()
						+ ")   "
						+ "idle: "
						+ ds.getNumIdle()
						+ "(max: " //$NON-NLS-2$ //$NON-NLS-3$
						+ ds.getMaxIdle() + ")"); //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** {@inheritedDoc} */
	public void closeConnection(final Connection conn) throws SQLException {
		try {
			if (conn != null) {
				conn.close();
			}
		} finally {
			logStatistics("Close");
		}

	}

	/** {@inheritedDoc} */
	public void close() throws HibernateException {
		// Only logs; the pool belongs to DataSourceRegistry and is not closed here or in stop.
		logStatistics("Hibernate Session Closed...");
	}

	/** {@inheritedDoc} */
	public boolean supportsAggressiveRelease() {
		return false;
	}

	/** {@inheritedDoc} */
	public boolean isUnwrappableAs(final Class unwrapType) {
		// Must accept exactly the types that unwrap handles, so callers can test before unwrapping
		// without getting UnknownUnwrapTypeException.
		return ConnectionProvider.class.equals(unwrapType)
				|| DbcpConnectionProvider.class.isAssignableFrom(unwrapType)
				|| DataSource.class.isAssignableFrom(unwrapType);
	}

	/** {@inheritedDoc} */
	public <T> T unwrap(final Class<T> unwrapType) {
		// The provider types are checked before DataSource, so a request for ConnectionProvider or
		// this class returns the provider itself; any DataSource supertype returns the pool.
		if (ConnectionProvider.class.equals(unwrapType)
				|| DbcpConnectionProvider.class.isAssignableFrom(unwrapType)) {
			return (T) this;
		} else if (DataSource.class.isAssignableFrom(unwrapType)) {
			return (T) getDataSource();
		} else {
			throw new UnknownUnwrapTypeException(unwrapType);
		}
	}

	/** {@inheritedDoc} */
	public void stop() {
		// Drops the pool reference without closing it; later getConnection calls fail on the
		// available check.
		available = false;
		ds = null;
	}
}
