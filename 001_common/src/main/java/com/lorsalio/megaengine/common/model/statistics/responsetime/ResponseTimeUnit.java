/*
 * Shared constants for response-time buckets: the three level table names in order, one second in
 * milliseconds, and 60 as the highest bucket index the memory assembler keeps.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

public interface ResponseTimeUnit {
    
    public static String lv1TableName = "RESTIME_UNIT_LV1";
    public static String lv2TableName = "RESTIME_UNIT_LV2";
    public static String lv3TableName = "RESTIME_UNIT_LV3";
    
    public static String[] tableNames = {lv1TableName, lv2TableName, lv3TableName};
    
    public static final Long defaultTimeUnitMillis = 1000L; //ms in 1 sec.
    public static final int maxTimeUnitValue = 60; //단위 몇개까지만 갖고 있을건가. 기본 1초...
    
}
