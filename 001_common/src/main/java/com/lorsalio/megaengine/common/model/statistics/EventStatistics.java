/*
 * Constants that link each event-statistics level to its table name and its class name.
 */
package com.lorsalio.megaengine.common.model.statistics;

public interface EventStatistics {
	public final static String lv1TableName = "EVENT_STAT_LV1";
	public final static String lv2TableName = "EVENT_STAT_LV2";
	public final static String lv3TableName = "EVENT_STAT_LV3";
	/**
	 * tableNames and classNames are aligned by index: index 0 is Lv1, 1 is Lv2 and 2 is Lv3, so
	 * entry i of one array pairs with entry i of the other.
	 */
	public final static String tableNames[] = { lv1TableName, lv2TableName, lv3TableName };

	public final static String lv1ClassName = DB_EventStatisticsLv1.class.getName();
	public final static String lv2ClassName = DB_EventStatisticsLv2.class.getName();
	public final static String lv3ClassName = DB_EventStatisticsLv3.class.getName();
	public final static String classNames[] = { lv1ClassName, lv2ClassName, lv3ClassName };

}
