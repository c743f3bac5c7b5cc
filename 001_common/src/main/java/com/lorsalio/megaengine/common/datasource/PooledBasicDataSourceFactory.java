package com.lorsalio.megaengine.common.datasource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Builds a PooledBasicDataSource from the properties of one DataSource entry. Each property is
 * set through the data source's setter of the same name; names without a setter (for example
 * the driver's own reconnect settings) are ignored.
 */
public class PooledBasicDataSourceFactory {

	/**
	 * Older pool property names and the current ones they stand for.
	 */
	private static final Map<String, String> ALIASES = new HashMap<String, String>();
	static {
		ALIASES.put("maxActive", "maxTotal");
		ALIASES.put("maxWait", "maxWaitMillis");
		ALIASES.put("user", "username");
	}

	public static BasicDataSource createDataSources(Properties properties) throws Exception {
		PooledBasicDataSource dataSource = new PooledBasicDataSource();
		for (String name : properties.stringPropertyNames()) {
			String property = ALIASES.containsKey(name) ? ALIASES.get(name) : name;
			BeanUtils.setProperty(dataSource, property, properties.getProperty(name));
		}
		// Creation fails while the database can't be reached, so the driver arms its reconnect timer.
		// start() checks a connection of its own, so a pool that allows none doesn't wait for one.
		try {
			dataSource.start();
		} catch (SQLException e) {
			dataSource.close();
			throw e;
		}
		return dataSource;
	}
}
