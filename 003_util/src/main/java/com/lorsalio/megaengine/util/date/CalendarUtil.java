/*
 * Converts between text or int codes and java.util.Calendar values: a field name becomes a
 * Calendar field constant, a string amount becomes an int, and a day-of-week or month constant
 * becomes a three-letter abbreviation. The methods share no state, and each one rejects input it
 * cannot map by throwing, never by returning a fallback.
 */
package com.lorsalio.megaengine.util.date;

import java.util.Calendar;

public class CalendarUtil
{
	/**
	 * The argument is cast to String, so any other type throws ClassCastException. Null passes the
	 * cast, fails every equalsIgnoreCase test and ends in the IllegalArgumentException showing
	 * [null]. Matching ignores case, so "Month" gives Calendar.MONTH. Some fields accept a second
	 * spelling, and "date" and "day_of_month" give the same int because Calendar.DATE equals
	 * Calendar.DAY_OF_MONTH.
	 */
	public static int getCalendarField(Object type) {
		String field = (String) type;
		
		if ("era".equalsIgnoreCase(field) || "ear".equalsIgnoreCase(field))
			return Calendar.ERA;
		if ("year".equalsIgnoreCase(field))
			return Calendar.YEAR;
		if ("month".equalsIgnoreCase(field))
			return Calendar.MONTH;
		if ("week_of_year".equalsIgnoreCase(field))
			return Calendar.WEEK_OF_YEAR;
		if ("week_of_month".equalsIgnoreCase(field) || "week_if_month".equalsIgnoreCase(field))
			return Calendar.WEEK_OF_MONTH;
		if ("date".equalsIgnoreCase(field))
			return Calendar.DATE;
		if ("day_of_month".equalsIgnoreCase(field))
			return Calendar.DAY_OF_MONTH;
		if ("day_of_year".equalsIgnoreCase(field))
			return Calendar.DAY_OF_YEAR;
		if ("day_of_week".equalsIgnoreCase(field) || "day_if_week".equalsIgnoreCase(field))
			return Calendar.DAY_OF_WEEK;
		if ("day_of_week_in_month".equalsIgnoreCase(field))
			return Calendar.DAY_OF_WEEK_IN_MONTH;
		if ("am_pm".equalsIgnoreCase(field))
			return Calendar.AM_PM;
		if ("hour".equalsIgnoreCase(field))
			return Calendar.HOUR;
		if ("hour_of_day".equalsIgnoreCase(field))
			return Calendar.HOUR_OF_DAY;
		if ("minute".equalsIgnoreCase(field))
			return Calendar.MINUTE;
		if ("second".equalsIgnoreCase(field))
			return Calendar.SECOND;
		if ("millisecond".equalsIgnoreCase(field))
			return Calendar.MILLISECOND;
		if ("zone_offset".equalsIgnoreCase(field))
			return Calendar.ZONE_OFFSET;
		if ("dst_offset".equalsIgnoreCase(field))
			return Calendar.DST_OFFSET;
		
		throw new IllegalArgumentException("Undefined field. [" + field + "]");
	}
	
	/**
	 * The cast sits outside the try, so a non-String argument throws ClassCastException rather
	 * than NumberFormatException. parseInt accepts a leading sign, so "-3" gives -3, while " 3"
	 * with a space fails with the amount echoed and the original cause dropped.
	 */
	public static int getCalendarAmount(Object amount) {
		if (amount == null) {
			throw new NullPointerException("Calendar Amount is null. "
					+ "Integer Value");
		}
		String intAmount = (String) amount;
		
		try {
			return Integer.parseInt(intAmount);
		} catch (Exception exception) {
			throw new NumberFormatException("Calendar Amount is not valid. "
					+ "[" + intAmount + "]");
		}
	}
	
	/**
	 * Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so 0 or 8 throws. A typical argument
	 * is a Calendar's get(Calendar.DAY_OF_WEEK) value; Thursday yields "THR".
	 */
	public static String getWeekName(int dayOfWeek)
	{
		String weekName;
		
		switch (dayOfWeek) {
			case Calendar.SUNDAY: 
				weekName = "SUN";		break;
			case Calendar.MONDAY: 
				weekName = "MON";		break;
			case Calendar.TUESDAY: 
				weekName = "TUE"; 		break;
			case Calendar.WEDNESDAY:
				weekName = "WED"; 		break;
			case Calendar.THURSDAY:
				weekName = "THR"; 		break;
			case Calendar.FRIDAY:
				weekName = "FRI"; 		break;
			case Calendar.SATURDAY:
				weekName = "SAT"; 		break;
	        default:
	        	throw new IllegalStateException("Bad dayOfWeek. " + "field="
	        			+ dayOfWeek);
        }
		
		return weekName;
	}
	
	/**
	 * Calendar months are zero-based, JANUARY = 0 through DECEMBER = 11, so a one-based month
	 * number is off by one: 1 gives "FEB", and 12 throws.
	 */
	public static String getMonthName(int month)
	{
		String monthName;
		
		switch (month) {
			case Calendar.JANUARY: 
				monthName = "JAN";		break;
			case Calendar.FEBRUARY: 
				monthName = "FEB";		break;
			case Calendar.MARCH: 
				monthName = "MAR"; 		break;
			case Calendar.APRIL:
				monthName = "APR"; 		break;
			case Calendar.MAY:
				monthName = "MAY"; 		break;
			case Calendar.JUNE:
				monthName = "JUN";	 	break;
			case Calendar.JULY:
				monthName = "JUL"; 		break;
			case Calendar.AUGUST:
				monthName = "AUG";		break;
			case Calendar.SEPTEMBER:
				monthName = "SEP"; 		break;
			case Calendar.OCTOBER:
				monthName = "OCT"; 		break;
			case Calendar.NOVEMBER:
				monthName = "NOV";		break;
			case Calendar.DECEMBER:
				monthName = "DEC";		break;
			default:
				throw new IllegalStateException("Bad month. " + "field="
						+ month);
		}
		
		return monthName;
	}
}
