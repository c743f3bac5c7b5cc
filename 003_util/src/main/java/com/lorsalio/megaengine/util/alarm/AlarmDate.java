/*
 * AlarmDate describes when an alarm is due, using a type code, a set of offsets and a
 * GregorianCalendar that holds the next due time. roll recomputes that calendar, Alarm.expire and
 * getRemainToFireTimeMillis read it, and both the manager and fireAlarm call roll after each
 * firing. The periodic types rebuild the time from the clock on every roll. DURATION adds
 * durationValue to the stored time, and ONLY_ONETIME leaves the time where setCalendar put it.
 * Equality covers the type and the offsets but not the calendar.
 */
package com.lorsalio.megaengine.util.alarm;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

public class AlarmDate {

    /**
     * roll reads these type codes, and ONLY_ONETIME is also the code that Alarm.fireAlarm checks
     * to drop an alarm after one firing.
     */
    public final static int ONLY_ONETIME = 0;
    public final static int EVERY_YEAR = 1;
    public final static int EVERY_QUTER = 2;
    public final static int EVERY_MONTH = 3;
    public final static int EVERY_WEEK = 4;
    public final static int EVERY_DAY = 5;
    public final static int EVERY_HOUR = 6;
    public final static int EVERY_MINUTE = 7;
    public final static int DURATION = 8;

    public final static int LAST = -1;

    /**
     * Offsets added to the start of a period in roll. Zero means the period start, and each
     * type reads only some of them.
     */
    int quter = 0;
    int month = 0;
    int weekofyear = 0;
    int weekofmonth = 0;
    int dayofweek = 0;
    int dayofyear = 0;
    int date = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int millisecond = 0;
    /**
     * Each DURATION roll adds this many milliseconds; because it is an int, one step is capped at
     * about 24.8 days.
     */
    int durationValue = 0;

    /**
     * Any code outside 1 to 8, including ONLY_ONETIME, makes roll leave the calendar unchanged.
     */
    int type;

    /**
     * Holds the next due time. It starts at construction time, which DURATION then counts from and
     * ONLY_ONETIME keeps unless setCalendar is called.
     */
    protected GregorianCalendar calendar = new GregorianCalendar();

    public AlarmDate(int pType) {
        type = pType;
    }

    public AlarmDate(int pType, int duration) {
        this(pType);
        setDuration(duration);

    }


    /**
     * The calendar is not compared, so two dates that differ only in their set time are equal, and
     * AlarmManager.resetAlarmDate then keeps the old one. A null argument throws
     * NullPointerException.
     */
    public boolean equals(AlarmDate alarmDate) {
        if (this.type != alarmDate.type) return false;
        if (this.durationValue != alarmDate.durationValue) return false;
        if (this.millisecond != alarmDate.millisecond) return false;
        if (this.second != alarmDate.second) return false;
        if (this.minute != alarmDate.minute) return false;
        if (this.hour != alarmDate.hour) return false;
        if (this.date != alarmDate.date) return false;
        if (this.dayofyear != alarmDate.dayofyear) return false;
        if (this.dayofweek != alarmDate.dayofweek) return false;
        if (this.weekofmonth != alarmDate.weekofmonth) return false;
        if (this.weekofyear != alarmDate.weekofyear) return false;
        if (this.month != alarmDate.month) return false;
        if (this.quter != alarmDate.quter) return false;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so this overload returns false before any field
        // comparison.
        return obj instanceof AlarmDate && equals((AlarmDate) obj);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal dates give equal hashes.
        return Objects.hash(type, durationValue, millisecond, second, minute, hour, date, dayofyear,
                dayofweek, weekofmonth, weekofyear, month, quter);
    }


    public void setQuter(int quter) {
        this.quter = quter;
    }

    public int getQuter() {
        return quter;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setWeekOfYear(int weekofyear) {
        this.weekofyear = weekofyear;
    }

    public int getWeekOfYear() {
        return weekofyear;
    }

    public void setWeekOfMonth(int weekofmonth) {
        this.weekofmonth = weekofmonth;
    }

    public int getWeekOfMonth() {
        return weekofmonth;
    }


    public void setDayOfWeek(int dayofweek) {
        this.dayofweek = dayofweek;
    }

    public int getDayOfWeek() {
        return dayofweek;
    }

    public void setDayOfYear(int dayofyear) {
        this.dayofyear = dayofyear;
    }

    public int getDayOfYear() {
        return dayofyear;
    }

    /**
     * For every periodic type the offsets count from the start of the period, so date=0 is the
     * first day and date=14 the fifteenth; EVERY_WEEK reads only this field to pick its day.
     */
    public void setDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return date;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }


    public void setSecond(int second) {
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }

    public int getMillisecond() {
        return millisecond;
    }

    public void setDuration(int duration) {
        durationValue = duration;
    }

    public long getDuration() {
        return durationValue;
    }


    /**
     * Calls roll first, so each call recomputes the time; for DURATION each call also moves the
     * time one more duration forward.
     */
    public Date getAlarmTime() {
        roll();
        return calendar.getTime();
    }


    /**
     * The periodic types overwrite this value on the next roll. It matters only as the fixed time
     * of ONLY_ONETIME and as the base that DURATION adds to.
     */
    public void setCalendar(long milisecond) {
        calendar.setTimeInMillis(milisecond);
    }

    /**
     * For the periodic types: start from now, move to the last millisecond of the current period
     * and add 1 ms to reach the start of the next one. Then add the offsets and step back one period
     * (EVERY_MONTH and EVERY_QUTER step back before adding them), and step forward again only if
     * that time is not after now. Example for EVERY_DAY at 14:30
     * with hour=9: tomorrow 00:00 becomes 09:00 tomorrow, then 09:00 today. That is before 14:30,
     * so the result is 09:00 tomorrow. With hour=18 the result stays at 18:00 today.
     */
    protected void roll() {

        switch (type) {
            // EVERY_YEAR reaches the first moment of next year by stepping to the last month, day,
            // hour, minute, second and millisecond and then adding 1 ms. month, weekofyear,
            // weekofmonth, dayofweek, dayofyear and date are then all added in turn. With month=2
            // and date=9 the candidate is the tenth of the third month; if that day has already
            // passed this year, the year is added back.
            case EVERY_YEAR:
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.add(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH) - calendar.get(Calendar.MONTH));
                calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY));
                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                calendar.add(Calendar.MONTH, month);
                calendar.add(Calendar.WEEK_OF_YEAR, weekofyear);
                calendar.add(Calendar.WEEK_OF_MONTH, weekofmonth);
                calendar.add(Calendar.DAY_OF_WEEK, dayofweek);
                calendar.add(Calendar.DAY_OF_YEAR, dayofyear);
                calendar.add(Calendar.DAY_OF_MONTH, date);

                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);
                calendar.add(Calendar.YEAR, -1);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.YEAR, 1);
                }

                break;
            case EVERY_QUTER:
                calendar.setTimeInMillis(System.currentTimeMillis());

                // 3 - m % 3 - 1 is the number of months left until the quarter's last month, with
                // months counted from 0. In the fifth month (index 4) it is 1, which gives the
                // sixth month; the next steps reach the first of the seventh, and minus three then
                // gives the first of the fourth, the start of the quarter. The quter field is not
                // read here.
                calendar.add(Calendar.MONTH, 3 - calendar.get(Calendar.MONTH) % 3 - 1);
                calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY));
                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                calendar.add(Calendar.MONTH, -3);
                calendar.add(Calendar.MONTH, month);
                calendar.add(Calendar.WEEK_OF_MONTH, weekofmonth);
                calendar.add(Calendar.DAY_OF_WEEK, dayofweek);
                calendar.add(Calendar.DAY_OF_MONTH, date);

                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);

                // With month=1 and date=9 the candidate is the tenth of the quarter's second month
                // at the set time; once that has passed, three months are added.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.MONTH, 3);
                }

                break;
            case EVERY_MONTH:
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY));
                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);
                // Ending the month and adding 1 ms gives the first of next month, and going back
                // one month here, before the offsets, makes them count from the first of the
                // current month.
                calendar.add(Calendar.MONTH, -1);

                calendar.add(Calendar.WEEK_OF_MONTH, weekofmonth);
                calendar.add(Calendar.DAY_OF_WEEK, dayofweek);
                calendar.add(Calendar.DAY_OF_MONTH, date);

                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);

                // With date=14 and hour=9 the candidate is the fifteenth at 09:00; on the
                // twentieth that has passed, so the fifteenth of next month is used.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.MONTH, 1);
                }

                break;
            case EVERY_WEEK:
                calendar.setTimeInMillis(System.currentTimeMillis());

                // getActualMaximum(DAY_OF_WEEK) is 7, Saturday, and Sunday is 1, so this moves to
                // Saturday whatever the locale's first weekday, and the week therefore starts on
                // Sunday. On a Wednesday (4) it adds 3 days.
                calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_WEEK) - calendar.get(Calendar.DAY_OF_WEEK));
                calendar.add(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY));
                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                // Only date picks the day here, so date=1 with hour=9 gives Monday 09:00. On a
                // Wednesday that time is already past, so next Monday is used.
                calendar.add(Calendar.DAY_OF_MONTH, date);
                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);
                calendar.add(Calendar.DAY_OF_MONTH, -7);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                }
                break;
            case EVERY_DAY:
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.add(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY));
                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                break;
            case EVERY_HOUR:
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.add(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE) - calendar.get(Calendar.MINUTE));
                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                // At 10:40 with minute=15, the next hour's start of 11:00 becomes 11:15 and then
                // 10:15, which has passed, so 11:15 is kept.
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);
                calendar.add(Calendar.HOUR_OF_DAY, -1);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }

                break;
            case EVERY_MINUTE:
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.add(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND) - calendar.get(Calendar.SECOND));
                calendar.add(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND) - calendar.get(Calendar.MILLISECOND));
                calendar.add(Calendar.MILLISECOND, 1);

                // Only second and millisecond are read as offsets here; at 12:00:50 with second=30
                // the result is 12:01:30.
                calendar.add(Calendar.SECOND, second);
                calendar.add(Calendar.MILLISECOND, millisecond);
                calendar.add(Calendar.MINUTE, -1);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.MINUTE, 1);
                }

                break;
            case DURATION:
                // The duration is added to the stored time, not to now, so successive rolls step
                // from the previous due time: a calendar at T with duration 3000 becomes T+3000.
                calendar.add(Calendar.MILLISECOND, durationValue);

                break;
            default:
                break;
        }

    }

    /**
     * With no offsets, EVERY_HOUR rolls to the start of the next hour: a date built at 10:40:12
     * shows 11:00:00 after the roll.
     */
    public static void main(String[] args) {

        try {
            // This prints the time before and after one roll.
            AlarmDate ad = new AlarmDate(EVERY_HOUR);
            System.out.println("[BEFORE]" + DateUtil.getDateFormat(ad.calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss:"));

            ad.roll();
            System.out.println("[AFTER]" + DateUtil.getDateFormat(ad.calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss:"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
