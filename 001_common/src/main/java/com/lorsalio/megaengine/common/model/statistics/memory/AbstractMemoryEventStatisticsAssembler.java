/*
 * Derives the minute bucket that a statistic belongs to from its end time.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class AbstractMemoryEventStatisticsAssembler
{
    /**
     * Moves the time to the last millisecond of its minute, in the default time zone. For example,
     * 10:15:23.400 becomes 10:15:59.999.
     */
    protected static long getCreatedDate(long endedDate)
    {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(endedDate);
        calendar.set(GregorianCalendar.SECOND, 59);
        calendar.set(GregorianCalendar.MILLISECOND, 999);

        return calendar.getTimeInMillis();
    }
}
