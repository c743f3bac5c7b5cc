/*
 * Formats the current or a given time as text and parses text back to epoch milliseconds. Each
 * call builds its own SimpleDateFormat, in the JVM default time zone unless a zone ID is passed.
 * Formatting defaults to yyyy-MM-dd HH:mm:ss, and every parser routes through parseDate.
 */
package com.lorsalio.megaengine.util.date;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

public class DateUtil
{
	final static String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private final static Logger logger = LoggerFactory.getLogger(DateUtil.class);

	public static Date getCurrentDate()
	{
		return new Date(System.currentTimeMillis());
	}

	public static String getDateFormat(String type)
	{
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat(type);
		return format.format(d);
	}
	
	/**
	 * TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a mistyped zone gives
	 * GMT output instead of an error.
	 */
	public static String getDateFormat(String type, String timeZoneId)
	{
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat(type);
		format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return format.format(d);
	}

	public static String getDateFormat()
	{
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_FORMAT);
		return format.format(d);
	}

	public static String getDateFormat(long date)
	{
		Date d = new Date(date);
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_FORMAT);
		return format.format(d);
	}

	/**
	 * DEFAULT_FORMAT has no millisecond field, so the result matches getDateFormat(long); for
	 * 1401259139999 the trailing 999 ms are dropped.
	 */
	public static String getDateFormatForMillis(long date)
	{
		return getDateFormat(date, DEFAULT_FORMAT);
	}

	public static String getDateFormat(long date, String type)
	{
		Date d = new Date(date);
		SimpleDateFormat format = new SimpleDateFormat(type);

		return format.format(d);
	}

	public static String getEventDateFormat(long date)
	{
		Date d = new Date(date);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		return format.format(d);
	}

	/**
	 * The remainder modulo 1000 gives the milliseconds, and dividing by 10 gives hundredths padded
	 * to two digits: 999 ms becomes "99", and 5 ms becomes "00".
	 */
	public static String getEventDateTime(long curTimeMilles) {
		Date d = new Date(curTimeMilles);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		DecimalFormat fractional_format = new DecimalFormat("00"); 

		return format.format(d) + fractional_format.format(
				(curTimeMilles % 1000) / 10);
	}

	
	/**
	 * A null date yields the four-letter text "null", not a null reference.
	 */
	public static String getDateFormat(Date date, String type)
	{
		if (date == null)
		{
			return "null";
		}
		
		SimpleDateFormat format = new SimpleDateFormat(type);
		return format.format(date);
	}

	/**
	 * DEFAULT_FORMAT is passed as the pattern, so this logs the current time in that layout.
	 */
	public static void printCurrentTimeFormat()
	{
		Log.config(logger,DateUtil.class.getName(),getDateFormat(DEFAULT_FORMAT));
	}

	/**
	 * Input that StringUtil.isEmpty reports as empty returns 0 without parsing; anything else must
	 * match the 17-digit pattern through parseDate.
	 */
	public static long parseDateTimeMS(String dateValue) throws ParseException
	{
		if (StringUtil.isEmpty(dateValue))
			return 0;

		return parseDate(dateValue, "yyyyMMddHHmmssSSS");
	}

	/**
	 * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing,
	 * and parse may stop before the end of the text and ignore trailing characters. The Calendar
	 * round trip returns the parsed instant's milliseconds.
	 */
	public static long parseDate(String dateValue, String dateformat)
			throws ParseException
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(dateformat);
		Date parsed = format.parse(dateValue);

		calendar.setTime(parsed);
		return calendar.getTimeInMillis();
	}
	
	public static long parseDateTime(String dateValue) throws ParseException
	{
		if (StringUtil.isEmpty(dateValue))
			return 0;

		return parseDate(dateValue, "yyyyMMddHHmmss");
	}
	
	public static void main(String[] args) {
		System.out.println(getDateFormatForMillis(1401259139999L));
	}
	
}
