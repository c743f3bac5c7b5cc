/*
 * Constants naming the resource_stat table and its DB_ResourceStatistics mapping class.
 */
package com.lorsalio.megaengine.common.model.statistics;

public interface ResourceStatistics {

	public static final String tableName = "resource_stat";
	public static final String className = DB_ResourceStatistics.class.getName();

}
