/*
 * Writes log records to a file whose name changes with the time period, configured from a handler
 * XML node. The constructor reads the pattern, save path and unit. publish checks the level and,
 * once the next boundary has passed, opens the current period's file through rollOver.
 * nextCheckMillis computes that boundary. publish is synchronized, so switching files and writing
 * records never interleave.
 */
package com.lorsalio.megaengine.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * logging.xml 의 handler 엘리먼트로 만드는 파일 핸들러.
 * <pre>
 * &lt;handler name="com.lorsalio.megaengine.util.log.MegawareLogHandler"&gt;
 *     &lt;property name="logFile" pattern="megaengine.log" savePath="/logs" unit="day"/&gt;
 * &lt;/handler&gt;
 * </pre>
 * 저장단위(unit: minute, hour, halfday, day, week, month)가 바뀌면 savePath/pattern.날짜 파일로 옮겨 쓴다.
 */
public class MegawareLogHandler extends AbstractLogHandler {

	private String pattern = "megaengine.log";

	private String savePath = ".";

	private String unit = "day";

	private int checkPeriod = TOP_OF_DAY;

	private File currentFile;

	public MegawareLogHandler(Node handlerNode) {
		// Each child element named logFile overrides the defaults one attribute at a time; if
		// there are several, later ones win for the attributes they set.
		for (Node node = handlerNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "logFile".equals(((Element) node).getAttribute("name"))) {
				Element logFile = (Element) node;
				if (logFile.hasAttribute("pattern")) {
					pattern = logFile.getAttribute("pattern");
				}
				if (logFile.hasAttribute("savePath")) {
					savePath = logFile.getAttribute("savePath");
				}
				if (logFile.hasAttribute("unit")) {
					unit = logFile.getAttribute("unit");
				}
			}
		}
		directory = savePath;
		checkPeriod = toPeriod(unit);
		setFormatter(new SimpleFormatter());
	}

	/**
	 * Matching ignores case; a null or unknown unit falls back to daily rotation.
	 */
	private static int toPeriod(String unit) {
		if ("minute".equalsIgnoreCase(unit)) {
			return TOP_OF_MINUTE;
		} else if ("hour".equalsIgnoreCase(unit)) {
			return TOP_OF_HOUR;
		} else if ("halfday".equalsIgnoreCase(unit)) {
			return HALF_DAY;
		} else if ("week".equalsIgnoreCase(unit)) {
			return TOP_OF_WEEK;
		} else if ("month".equalsIgnoreCase(unit)) {
			return TOP_OF_MONTH;
		}
		return TOP_OF_DAY;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		// StreamHandler.isLoggable 은 파일이 열리기 전에는 false 이므로 레벨만 먼저 본다.
		if (record == null || record.getLevel().intValue() < getLevel().intValue() || getLevel() == Level.OFF) {
			return;
		}
		long now = System.currentTimeMillis();
		// currentFile is null before the first record, so the first publish always opens a file.
		if (now >= nextCheck || currentFile == null) {
			rollOver(now);
		}
		super.publish(record);
		// Flushing after each record makes it visible in the file at once.
		flush();
	}

	/**
	 * 현재 시각이 속한 저장단위의 파일을 열고 다음 전환 시각을 정한다.
	 */
	private void rollOver(long now) {
		Date date = new Date(now);
		String suffix;
		switch (checkPeriod) {
		case TOP_OF_MINUTE:
			suffix = hourlyFormat.format(date) + "-" + new java.text.SimpleDateFormat("mm").format(date);
			break;
		case TOP_OF_HOUR:
			suffix = hourlyFormat.format(date);
			break;
		case HALF_DAY:
			// Hours 0-11 give -AM and hours 12-23 give -PM, appended to the daily suffix.
			suffix = dailyFormat.format(date) + (Integer.parseInt(new java.text.SimpleDateFormat("H").format(date)) < 12 ? "-AM" : "-PM");
			break;
		case TOP_OF_MONTH:
			suffix = "." + yearlyFormat.format(date) + "-" + monthlyFormat.format(date);
			break;
		// TOP_OF_WEEK has no case here, so a weekly file takes the daily suffix of the day it is
		// opened.
		default:
			suffix = dailyFormat.format(date);
		}
		File dir = new File(directory);
		dir.mkdirs();
		currentFile = new File(dir, pattern + suffix);
		try {
			// Appending lets a restart within the same period continue the existing file;
			// StreamHandler.setOutputStream flushes and closes the previous stream.
			setOutputStream(new FileOutputStream(currentFile, true));
		} catch (IOException e) {
			reportError("Can not open log file " + currentFile, e, ErrorManager.OPEN_FAILURE);
		}
		// The boundary advances even after a failed open, so the next attempt waits until the
		// following period.
		nextCheck = nextCheckMillis(now);
	}

	private long nextCheckMillis(long now) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		// Uses the default time zone and locale, which also decide the first day of the week.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		switch (checkPeriod) {
		case TOP_OF_MINUTE:
			cal.add(Calendar.MINUTE, 1);
			break;
		case TOP_OF_HOUR:
			cal.set(Calendar.MINUTE, 0);
			cal.add(Calendar.HOUR_OF_DAY, 1);
			break;
		case HALF_DAY:
			cal.set(Calendar.MINUTE, 0);
			// Calendar is lenient, so hour 24 rolls over to 00:00 of the next day: 14:05 gives the
			// next midnight, and 09:30 gives 12:00 the same day.
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) < 12 ? 12 : 24);
			break;
		case TOP_OF_WEEK:
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			// Moves back to the start of the current week, then one week ahead, at 00:00.
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			cal.add(Calendar.WEEK_OF_YEAR, 1);
			break;
		case TOP_OF_MONTH:
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
			break;
		default:
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTimeInMillis();
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public String toString() {
		// Shows the base file name without the period suffix.
		return getClass().getSimpleName() + "[file=" + new File(directory, pattern) + ",unit=" + unit + "]";
	}
}
