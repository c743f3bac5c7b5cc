/*
 * String constants naming driver categories: DBMS, connection pool, object-relational mapping,
 * cache, scheduler and metadata.
 */
package com.lorsalio.megaengine.common.driver;

public interface DriverTypes {

	public static final String DBMS_TYPE = "dbms";
	public static final String DB_CONNECTION_POOL_TYPE = "dbConnetionPool";
	public static final String OR_MAPPING_TYPE = "orMapping";
	public static final String CACHE_TYPE = "cache";
	public static final String SCHEDULER_TYPE = "scheduler";	
	public static final String METADATA="metadata";

}
