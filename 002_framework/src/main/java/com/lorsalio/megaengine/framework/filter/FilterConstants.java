/*
 * The two string values an event-log mode can take: "full" or "onlyError".
 */
package com.lorsalio.megaengine.framework.filter;

public interface FilterConstants {

    public String EVENTLOGMODE_FULL = "full";
    public String EVENTLOGMODE_ONLYERROR = "onlyError";
}
