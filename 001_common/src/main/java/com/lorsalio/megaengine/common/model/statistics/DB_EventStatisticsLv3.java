/*
 * Level-three event statistics, stored in EVENT_STAT_LV3; it adds only a serial version id.
 */
package com.lorsalio.megaengine.common.model.statistics;

public class DB_EventStatisticsLv3 extends DB_EventStatistics {
	private static final long serialVersionUID = -3195927656962681634L;

}
