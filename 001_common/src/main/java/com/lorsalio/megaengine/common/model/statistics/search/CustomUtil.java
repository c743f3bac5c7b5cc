/*
 * Turns a search's named period into a time-bucket size in milliseconds and formats each bucket's
 * start time as a label. SearchCondition.getInterval calls getInterval(SearchCondition), which
 * falls back to the from/to span when no named period is set. getTimeunit then picks the label
 * format from that same interval, so the sizes returned here and the ranges tested there must stay
 * in step.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

import com.lorsalio.megaengine.common.util.DateServiceUtil;
import com.lorsalio.megaengine.util.date.CalendarUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomUtil {
    /**
     * Throws NullPointerException for a null search. A null custom, or one matching Specific
     * period through StringUtil.equalsRemvoeSpaceIgnorecase, uses from/to; any other label goes to
     * getInterval(String).
     */
    public static long getInterval(SearchCondition search) {
        if (search == null) throw new NullPointerException("Search is null.");
        String custom = search.getCustom();
        if (custom == null || StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Specificperiod))
            return DateServiceUtil.getInterval(search.getFrom(),search.getTo());
        else return getInterval(custom);
    }
    /**
     * @return mili second
     */
    public static long getInterval(String custom) {
        // Longer periods get coarser buckets. Last 10 and 30 minutes map to one minute, and the 1,
        // 3 and 6 hour labels to 5, 10 and 30 minutes. The 12 and 24 hour, today and yesterday
        // labels map to one hour, week and month labels to one day, and year labels to 30 days. An
        // unknown label throws IllegalArgumentException.
        if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last10minutes)) return 60000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last30minutes)) return 60000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last1hour)) return 300000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last3hours)) return 600000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last6hours)) return 1800000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last12hours)) return 3600000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Last24hours)) return 3600000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Today)) return 3600000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Yesterday)) return 3600000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Thisweek)) return 86400000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Lastweek)) return 86400000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Thismonth)) return 86400000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Lastmonth)) return 86400000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Thisyear)) return 2592000000L;
        else if (StringUtil.equalsRemvoeSpaceIgnorecase(custom, Customs.Lastyear)) return 2592000000L;
        else throw new IllegalArgumentException("Bad custom. custom="+custom);
    }

    /**
     * @param interval mili second
     */
    public static String getTimeunit(long millis, long interval, SearchCondition search) {
        // Example: Last 1 hour gives 300000, so labels read like 09:05. Today gives 3600000, so
        // labels read like 07D.14. This month gives 86400000 and a month name with the day.
        // 2592000000, and any interval of zero or below, fall into the month.year branch. search
        // is read only in the one-week-to-30-day branch.
        String timeunit = null;
        // Uses the JVM's default time zone and locale, so labels follow that clock.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(millis);

        if (interval>0 && interval<3600000L) {
            timeunit = getCalendarFieldValue(cal, Calendar.HOUR_OF_DAY)+":"+getCalendarFieldValue(cal, Calendar.MINUTE);
        } else if (interval>=3600000L && interval<86400000L) {
            timeunit = getCalendarFieldValue(cal, Calendar.DAY_OF_MONTH)+"D."+getCalendarFieldValue(cal, Calendar.HOUR_OF_DAY);
        } else if (interval>=86400000L && interval<604800000L) {
            // Steps back one second first, so a bucket stamped exactly at midnight is labelled
            // with the previous day.
            cal.add(Calendar.SECOND, -1);
            timeunit = CalendarUtil.getMonthName(cal.get(Calendar.MONTH))+"-"+getCalendarFieldValue(cal, Calendar.DAY_OF_MONTH);
        } else if (interval>=604800000L && interval<2592000000L) {
            // Uses plain equals, unlike the comparison in getInterval, so the custom value must
            // match Last week exactly to get weekday names.
            if (search.getCustom()!=null && search.getCustom().length()>0 && search.getCustom().equals(Customs.Lastweek)) {
                timeunit = CalendarUtil.getWeekName(cal.get(Calendar.DAY_OF_WEEK));
            } else {
                //Feb.2009
                timeunit = CalendarUtil.getMonthName(cal.get(Calendar.MONTH))+"."+cal.get(Calendar.YEAR);
            }
        } else {
            timeunit = CalendarUtil.getMonthName(cal.get(Calendar.MONTH))+"."+cal.get(Calendar.YEAR);
        }
        return timeunit;
    }

    /**
     * Left-pads one-digit values with a zero, so 5 becomes 05 and 14 stays 14.
     */
    public static String getCalendarFieldValue(Calendar cal, int field) {
        String s = String.valueOf(cal.get(field));
        if (s!=null && s.length()==1) {
            s = "0"+s;
        }
        return s;
    }
}
