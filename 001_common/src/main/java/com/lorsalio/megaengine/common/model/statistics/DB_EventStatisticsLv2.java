/*
 * Level-two event statistics, stored in EVENT_STAT_LV2; it adds only a serial version id.
 */
package com.lorsalio.megaengine.common.model.statistics;

public class DB_EventStatisticsLv2 extends DB_EventStatistics {
	private static final long serialVersionUID = 5892309323849805579L;

}
