package com.lorsalio.megaengine.common.datasource;

/**
 * JMX view of a PooledBasicDataSource: its settings and the pool's current use.
 */
public interface PooledBasicDataSourceMBean {

	String getDriverClassName();

	String getUrl();

	String getUsername();

	int getInitialSize();

	int getMaxTotal();

	int getMaxIdle();

	int getMinIdle();

	int getNumActive();

	int getNumIdle();

	boolean isClosed();
}
