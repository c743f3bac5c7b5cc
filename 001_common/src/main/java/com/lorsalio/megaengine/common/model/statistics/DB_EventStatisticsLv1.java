/*
 * Level-one event statistics, stored in EVENT_STAT_LV1; it adds only a serial version id.
 */
package com.lorsalio.megaengine.common.model.statistics;

public class DB_EventStatisticsLv1 extends DB_EventStatistics {
	private static final long serialVersionUID = 5910529193031506980L;

}
