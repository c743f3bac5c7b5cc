/*
 * Picks a response-time-unit table name by interval: StatisticsUtil's level 1 to 3 indexes
 * ResponseTimeUnit.tableNames at 0 to 2.
 */
package com.lorsalio.megaengine.common.model.statistics.util;

import com.lorsalio.megaengine.common.model.statistics.responsetime.ResponseTimeUnit;

public class ResponseTimeUnitUtil {
    
    public static String getTableName(long interval) {
    	return ResponseTimeUnit.tableNames[StatisticsUtil.getStatisticsLevel(interval)-1];
    }
    
}
