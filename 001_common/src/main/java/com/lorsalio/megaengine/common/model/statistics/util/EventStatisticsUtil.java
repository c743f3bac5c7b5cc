/*
 * Picks an event statistics table name by interval: StatisticsUtil's level 1 to 3 indexes
 * EventStatistics.tableNames at 0 to 2.
 */
package com.lorsalio.megaengine.common.model.statistics.util;

import com.lorsalio.megaengine.common.model.statistics.EventStatistics;

public class EventStatisticsUtil {

    public static String getTableName(long interval) {
        return EventStatistics.tableNames[StatisticsUtil.getStatisticsLevel(interval) - 1];
    }
    
}
