package com.lorsalio.megaengine.common.util;

import com.lorsalio.megaengine.common.model.Item;
import com.lorsalio.megaengine.common.model.ItemList;
import com.lorsalio.megaengine.common.model.statistics.EventStatistics;
import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * 날자관련 Util 이다.
 * 
 * Date and Time Patterns (JAVA documentation)
 * The following pattern letters are defined (all other characters from 'A' to 'Z' and from 'a' to 'z' are reserved):
 * Formatting
 * 패턴       Description            Presentation  Examples
 * G         Era designator         (Text)         AD
 * y         Year                   (Number)       1996; 96
 * M         Month in year          (Text & Number)  July; Jul; 07
 * w         Week in year           (Number)       27
 * W         Week in month          (Number)       2
 * D         Day in year            (Number)       189
 * d         Day in month           (Number)       10
 * F         Day of week in month   (Number)       2
 * E         Day in week            (Text)         Tuesday; Tue
 * a         Am/pm marker           (Text)         PM
 * H         Hour in day (0-23)     (Number)       0
 * k         Hour in day (1-24)     (Number)       24
 * K         Hour in am/pm (0-11)   (Number)       0
 * h         Hour in am/pm (1-12)   (Number)       12
 * m         Minute in hour         (Number)       30
 * s         Second in minute       (Number)       55
 * S         Millisecond            (Number)       978
 * z         Time zone              (Text)         Pacific Standard Time; PST; GMT-08:00
 * Z         Time zone (RFC 822)    (Number)       -0800
 *  
 */
public class DateServiceUtil {
	

	/**
	 * 구간의 의미 
	 * 1. Interval 의 경우는 통계를 셋업하기 위한 정보로 데이터를 수집할 경우의 구간 단위를 표시한다.
	 *    (1초, 10초.. 1년) 
	 * 2. Period 의 경우는 통계화된 데이터를 표현하기 위한 기간의 의미로 사용된다. 
	 *    (10분, 30분,, 6개월, 1년)
	 *  
	 */
	// 통계를 위한 INTERVAL
	public static final long INTERVAL_1SECOND = 1000; // 1초에 1000을 곱해서 한꺼번에 처리. 
	
	public static final long INTERVAL_10SECONDS = INTERVAL_1SECOND * 10;
	public static final long INTERVAL_30SECONDS = INTERVAL_1SECOND * 30;	
	
	public static final long INTERVAL_1MINUTE = INTERVAL_1SECOND * 60;
	
	public static final long INTERVAL_3MINUTES = INTERVAL_1MINUTE * 3;
	public static final long INTERVAL_5MINUTES = INTERVAL_1MINUTE * 5;
	public static final long INTERVAL_10MINUTES = INTERVAL_1MINUTE * 10;
	public static final long INTERVAL_30MINUTES = INTERVAL_1MINUTE * 30;
	
	public static final long INTERVAL_1HOUR = INTERVAL_1MINUTE * 60;	
	public static final long INTERVAL_2HOUR = INTERVAL_1HOUR * 2;	
	public static final long INTERVAL_6HOUR = INTERVAL_1HOUR * 6;	
	public static final long INTERVAL_12HOUR = INTERVAL_1HOUR * 12;
	
	public static final long INTERVAL_1DAY = INTERVAL_1HOUR * 24;
	public static final long INTERVAL_1WEEK = INTERVAL_1DAY * 7;
	public static final long INTERVAL_15DAYS = INTERVAL_1DAY * 15;
	/**
	 * Month and year are fixed 30 and 365 day spans, not calendar lengths. 30 days is
	 * 2,592,000,000 ms, beyond int range, so these must stay long.
	 */
	public static final long INTERVAL_1MONTH = INTERVAL_1DAY * 30;
	public static final long INTERVAL_1YEAER = INTERVAL_1DAY * 365;

	
	// 데이타를 표시하기 위한 PERIOD
	public static final long PERIOD_10MINUTES = INTERVAL_1MINUTE * 10;
	public static final long PERIOD_30MINUTES = INTERVAL_1MINUTE * 30;
	public static final long PERIOD_1HOUR = INTERVAL_1MINUTE * 60;	
	public static final long PERIOD_3HOURS = PERIOD_1HOUR * 3;	
	public static final long PERIOD_6HOURS = INTERVAL_1HOUR * 6;	

	public static final long PERIOD_12HOURS = INTERVAL_1HOUR * 12;
	public static final long PERIOD_1DAY = INTERVAL_1HOUR * 24;
	public static final long PERIOD_1WEEK = PERIOD_1DAY * 7;
	public static final long PERIOD_1MONTH = PERIOD_1DAY * 30;
	
	public static final long PERIOD_3MONTH = PERIOD_1MONTH * 3;
	public static final long PERIOD_6MONTHS = PERIOD_1MONTH * 6;
	public static final long PERIOD_1YEAR = PERIOD_1DAY * 365;
	
	public static final String EVENT_TABLE_NAME_PREFIX ="INSTANCE_EVENT";
	public static final String RESOURCE_STATICS_TABLE_NAME ="resource_stat";
	
	
	/**
	 * Instance Automation's Event 테이블 이름을 구한다.
	 * 
	 * @param fromeMillis : 검색정보 시작일
	 * @param toMillis    : 검색정보 종료일 
	 * @return
	 */
	public static List<String> getInstanceEventDBTableNames(final long fromeMillis, final long toMillis) {
		
		// Equal bounds are allowed; only a reversed range gives an empty list.
		if(fromeMillis > toMillis) {
			return new ArrayList<String>();
		}
		
		Set<String> tableNames = new LinkedHashSet<String>();
		
		// The result is always the single prefix name, whatever the range.
		tableNames.add(EVENT_TABLE_NAME_PREFIX);
		
		return new ArrayList<String>(tableNames);
	}

	/**
	 * Instance Automation's Event 테이블 이름을 구한다.
	 * 
	 * @param fromeMillis
	 * @param toMillis
	 * @param interval : 날자 간격
	 * @return
	 */
	public static ArrayList<String> getInstanceEventDBTableNames(final long fromeMillis, final long toMillis, final long interval) {		
		// The range and interval do not affect the result; it is always one name.
		ArrayList<String> tableNames = new ArrayList<String>(1);
		tableNames.add(EVENT_TABLE_NAME_PREFIX);

		return tableNames;		
	}
		
	/**
	 * Instance Automation's Event를 조회하기 위한 Class의 내용을 구한다.
	 * 
	 * @param fromeMillis
	 * @param toMillis
	 * @return
	 */
	public static Set<String> getInstanceEventClassNames(final long fromeMillis, final long toMillis) {
		Set<String> set = new HashSet<String>();
		set.add(DB_InstanceEventUtil.getCurrentClassSimpleName());
		return set;
	}
	
	/**
	 * Instance Automation's Event를 조회하기 위한 Class의 FullName을 구한다.
	 * 
	 * @param fromeMillis
	 * @param toMillis
	 * @param isAsc
	 * @return
	 */
	public static Iterator<String> getInstanceEventClassFullNames(final long fromeMillis, final long toMillis, final boolean isAsc) {
		LinkedList<String> linkedTableNames = new LinkedList<String>();		
		Calendar calendar = GregorianCalendar.getInstance();
		
		// The loop steps back 24 hours from toMillis, so the list is newest first. The earliest
		// day is added after the loop when no step lands on it. For example, to Jan 3
		// 10:00 and from Jan 1 12:00 give Jan 3, Jan 2 and Jan 1.
		for (long time = toMillis; time >= fromeMillis; time -= INTERVAL_1DAY) {
			calendar.setTimeInMillis(time);
			linkedTableNames.add(DB_InstanceEventUtil.getClassName(calendar));
		}
		calendar.setTimeInMillis(fromeMillis);
		String fromClassName = DB_InstanceEventUtil.getClassName(calendar);
		if(fromeMillis <= toMillis && !linkedTableNames.contains(fromClassName)) {
			linkedTableNames.add(fromClassName);
		}
		
		// isAsc returns oldest first by walking the newest-first list backwards.
		if(isAsc) {
			return linkedTableNames.descendingIterator();
		}
		
		return linkedTableNames.iterator();
	}
	
	/**
	 * 현 시각의 event Class 단순 이름을 반환한다.
	 * 
	 * @return  
	 */
	public static String getCurrentInstanceEventSimpleClassNames(long currentTimeMillis) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		
		return DB_InstanceEventUtil.getClassSimpleName(calendar);
	}

	/**
	 * 현 시각의 event Class 이름을 반환한다.
	 * 
	 * @return
	 */
	public static String getCurrentInstanceEventFullClassNames(long currentTimeMillis) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		
		return DB_InstanceEventUtil.getClassName(calendar);
	}
	
	/**
	 * 이전 event Class 단순 이름을 반환해준다.
	 * 
	 * @param currentTimeMillis
	 * @return  
	 */
	public static String getPreviousInstanceEventSimpleClassNames(long currentTimeMillis) {
		Calendar calendar = GregorianCalendar.getInstance();
		// This steps back a fixed 24 hours rather than one calendar day.
		calendar.setTimeInMillis(currentTimeMillis - INTERVAL_1DAY); // 어제
		
		return DB_InstanceEventUtil.getClassSimpleName(calendar);
	}
 
	/**
	 * 이전 event Class 이름을 반환해준다.
	 * 
	 * @param currentTimeMillis
	 * @return  
	 */
	public static String getPreviousInstanceEventClassFullNames(long currentTimeMillis) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis - INTERVAL_1DAY); // 어제
		
		return DB_InstanceEventUtil.getClassName(calendar);
	}

	/**
	 * 찾고자 하는 대상의 Attach Message 클래스 이름을 구한다.
	 * 
	 * @param fromeMillis
	 * @param toMillis
	 * @return  
	 */
	public static Set<String> getInstanceAttachMsgClassNames(long fromeMillis, long toMillis) {
		Set<String> set = new HashSet<String>();
		set.add(DB_AttachMessageUtil.getCurrentClassName());
		return set;
	}

	/**
	 * 찾고자 하는 대상의 Attach Message Groovy 클래스 이름을 구한다.
	 * 
	 * @param fromeMillis
	 * @param toMillis
	 * @return
	 */
	public static Set<String> getInstanceAttachMsgClassFullNames(long fromeMillis, long toMillis) {
		Set<String> set = new HashSet<String>();
		set.add(DB_AttachMessageUtil.getCurrentClassName());
		return set;
	}

	
	/**
	 * <pre>
	 * 검색 기간(to - from)에 따른 통계 테이블 이름을 구한다.
	 * </pre>
	 * @param fromeMillis : EventTime의 시작 시각
	 * @param toMillis    : EventTime의 종료 시각
	 * @throws Exception 
	 */
	public static String getStatisticsDBTableName(long fromeMillis, long toMillis) throws Exception {
		
		String tableName = null;
		long period = toMillis - fromeMillis;
		
		// A span under 3 hours, including a negative one, throws IllegalStateException. The ranges
		// are half-open: [3h,1d) is LV1, [1d,1w) is LV2 and ≥1w is LV3, so a 2 day span gives LV2.
		// These thresholds must stay equal to getStatisticsDBClassFullName so table and class
		// agree.
		if(DateServiceUtil.PERIOD_3HOURS > period) {
			throw new IllegalStateException("use method. [getInstanceEventTableName()] to - from = " + period);
		}else if(DateServiceUtil.PERIOD_3HOURS <= period && period < DateServiceUtil.PERIOD_1DAY ) {
			tableName = "EVENT_STAT_LV1";
		} else if(DateServiceUtil.PERIOD_1DAY <= period && period < DateServiceUtil.PERIOD_1WEEK ) {
			tableName = "EVENT_STAT_LV2";										
		} else if(DateServiceUtil.PERIOD_1WEEK <= period ) {
			tableName = "EVENT_STAT_LV3";										
		} else {
			throw new Exception("Table Name not fount. period="+period);
		}
		return tableName;
	}
	
	/**
	 * <pre>
	 * Interval에 따른 통계 테이블 이름을 구한다.
	 * </pre>
	 * @param interval : 통계 구간
	 */
	public static String getStatisticsDBTableName(long interval) {
		String tableName = null;
	 
		// Thresholds here are on the collection interval: [10m,1h) LV1, [1h,1d) LV2, ≥1d LV3. Too
		// small an interval throws IllegalArgumentException, unlike the period overload, which
		// throws IllegalStateException.
		if(DateServiceUtil.INTERVAL_10MINUTES > interval) {
			throw new IllegalArgumentException("use method. [getInstanceEventTableName()] interval = " + interval);
		} 
		else if(DateServiceUtil.INTERVAL_10MINUTES <= interval && interval < DateServiceUtil.INTERVAL_1HOUR ) { 
			tableName = "EVENT_STAT_LV1";									
			
		} 
		else if(DateServiceUtil.INTERVAL_1HOUR <= interval && interval < DateServiceUtil.INTERVAL_1DAY) {
			tableName = "EVENT_STAT_LV2";										
			
		} 		
		else if(DateServiceUtil.INTERVAL_1DAY <= interval ) {
			tableName = "EVENT_STAT_LV3";										
			
		} 
		else {
			throw new IllegalStateException(" Interval ["+ interval +"] Table Name not fount") ;
		}
		return tableName;
	}

	/**
	 * <pre>
	 * 검색 기간(to - from)에 따른 통계 DB Class FullName을 구한다.
	 * </pre>
	 * @param fromeMillis : EventTime의 시작 시각
	 * @param toMillis    : EventTime의 종료 시각
	 * @throws Exception 
	 */
	public static String getStatisticsDBClassFullName(long fromeMillis, long toMillis) throws Exception {

		String className = null;
		long period = toMillis - fromeMillis;
		
		// Same thresholds as the period-based table name overload, so the returned class matches
		// that table.
		if(DateServiceUtil.PERIOD_3HOURS > period) {
			throw new IllegalStateException("Use method. [getInstanceEventTableName()] to - from = " + period);		
		}else if(DateServiceUtil.PERIOD_3HOURS <= period && period < DateServiceUtil.PERIOD_1DAY ) {
			className = EventStatistics.lv1ClassName;										
			
		} else if(DateServiceUtil.PERIOD_1DAY <= period && period < DateServiceUtil.PERIOD_1WEEK ) {
			className = EventStatistics.lv2ClassName;
			
		} else if(DateServiceUtil.PERIOD_1WEEK <= period ) {
			className = EventStatistics.lv3ClassName;

		} else {
			throw new Exception(" Period ["+ period +"] DB Class Name not fount");
		}
						
		return className;
	}

	/**
	 * 시작 시간과 종료 시간을 기반으로 적절한 Interval을 구한다.
	 * @param from
	 * @param to
	 * @return
	 */
	public static long getInterval(long from, long to) {
		
		long interval = 0;
		long period = to - from;
		
		// Every period, including zero or negative, lands in a branch, so the result is never 0.
		// The ranges are upper-inclusive. Both 1–3h and 3–6h map to 10 minutes. For example, a 2
		// day span gives INTERVAL_1DAY.
		if(period <= PERIOD_10MINUTES) {
			interval = INTERVAL_1MINUTE;
		} else if(period > PERIOD_10MINUTES && period <= PERIOD_30MINUTES) {
			interval = INTERVAL_3MINUTES;
		} else if(period > PERIOD_30MINUTES && period <= PERIOD_1HOUR) {
			interval = INTERVAL_5MINUTES;
		} else if(period > PERIOD_1HOUR && period <= PERIOD_3HOURS) {
			interval = INTERVAL_10MINUTES;
		} else if(period > PERIOD_3HOURS && period <= PERIOD_6HOURS) {
			interval = INTERVAL_10MINUTES;
		} else if(period > PERIOD_6HOURS && period <= PERIOD_12HOURS) {
			interval = INTERVAL_30MINUTES;
		} else if(period > PERIOD_12HOURS && period <= PERIOD_1DAY) {
			interval = INTERVAL_1HOUR;
		} else if(period > PERIOD_1DAY && period <= PERIOD_1MONTH) {
			interval = INTERVAL_1DAY;
		} else if(period > PERIOD_1MONTH) {
			interval = INTERVAL_1MONTH;
		}
		
		return interval;
	}
	

	/**
	 * 시작 시간과 종료 시간을 기반으로 적절한 Interval을 구한다.
	 * @param from
	 * @param to
	 * @return
	 */
	public static long getIFInterval(long from, long to) {
		
		long interval = 0;
		long period = to - from;
		long currentTime = System.currentTimeMillis();
		// The result depends on the wall clock. Hourly granularity is used only when the span is
		// at most a week and from is less than two days ago; everything else gets one day. For
		// example, from 36 hours ago with a 1 day span gives INTERVAL_1HOUR.
		if(period <= PERIOD_1WEEK && currentTime - from < DateServiceUtil.PERIOD_1DAY * 2) {
			interval = INTERVAL_1HOUR;
		} 
		else if(period <= PERIOD_1WEEK) {
			interval = INTERVAL_1DAY;
		} 
		else if(period > PERIOD_1WEEK && period <= PERIOD_3MONTH) {
			interval = INTERVAL_1DAY;
		} 
		else if(period > PERIOD_3MONTH) {
			interval = INTERVAL_1DAY;
		}
		
		return interval;
	}
	
	/**
	 * 단위시간을 기반으로 적절한 Interval을 구한다.
	 * 
	 * @param selectUnit
	 * @return
	 */
	public static long getInterval(String selectUnit) {
		long interval = INTERVAL_1DAY; 
		
		if(StringUtils.isNotEmpty(selectUnit)) {
			// Matching is exact and case-sensitive. Null, empty or unknown units fall back to one
			// day.
			switch (selectUnit) {
			case "HOUR":
				interval = INTERVAL_1HOUR;
				break;
			case "DAY":
				interval = INTERVAL_1DAY;
				break;
			case "MONTH":
				interval = INTERVAL_1MONTH;
				break;
			default:
				interval = INTERVAL_1DAY;
				break;
			}			
		}
		
		return interval;
	}

	/**
	 * 시작시간(from), 종료시간(to), interval을 기반으로 item의 list(ItemList)를 생성한다.
	 * 
	 * @param from
	 * @param to
	 * @param interval
	 * @return
	 */
	public static ItemList createItemList(long from, long to, final long interval) {
		
		ItemList itemList = new ItemList();
		long fromA, toA;
		int itemSeq = 0;
			
		// The raw, unaligned from and to are stored before the alignment below changes them.
		itemList.setAttribute("from", String.valueOf(from));
		itemList.setAttribute("to", String.valueOf(to));
		itemList.setAttribute("fromDate", DateUtil.getDateFormat(from));
		itemList.setAttribute("toDate", DateUtil.getDateFormat(to));
		
		from = DateServiceUtil.convertMillisByInterval(from, interval);
		to = DateServiceUtil.convertMillisByInterval(to, interval);
		
		// Only intervals under 30 days use fixed-size steps. Monthly and longer intervals follow
		// calendar month lengths.
		if(interval < PERIOD_1MONTH) {
			// The bound to + 1 keeps the bucket that starts at the aligned to. Each item covers
			// [i, i + interval), so the last item ends after to. For example, 10:07 to 10:52 with
			// 10 minutes aligns to 10:00 and 10:50 and yields six items, 10:00 through 11:00.
			for (long i = from; i <= to + 1 ; i += interval) {
				fromA = i;
				toA = i + interval;
				Item item = new Item();
				item.setFrom(fromA);
				item.setTo(toA);
				
				item.setAttribute("seq", String.valueOf(itemSeq));			
				item.setAttribute("fromDate", DateUtil.getDateFormat(fromA));
				item.setAttribute("toDate", DateUtil.getDateFormat(toA));
				
				itemList.addItem(item);
				itemSeq++;
			}	
		} else {
			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.setTimeInMillis(from);
			
			Calendar toCalendar = Calendar.getInstance();
			toCalendar.setTimeInMillis(to);
			
			// Each step adds the day count of the current month, so a start on the 1st moves to
			// the next 1st. before() is strict, so no item starts at the aligned to: Jan 1 to Mar
			// 1 yields January and February only.
			while (fromCalendar.before(toCalendar)) {
				int maxDayOfMonth = fromCalendar.getActualMaximum(Calendar.DATE);
	    		Item item = new Item();
	    		fromA = fromCalendar.getTimeInMillis();
	    		fromCalendar.add(Calendar.DATE, maxDayOfMonth);
	    		toA = fromCalendar.getTimeInMillis();
				
				item.setFrom(fromA);
				item.setTo(toA);
				
				item.setAttribute("seq", String.valueOf(itemSeq));			
				item.setAttribute("fromDate", DateUtil.getDateFormat(fromA));
				item.setAttribute("toDate", DateUtil.getDateFormat(toA));
				
				itemList.addItem(item);
				itemSeq++;
			}
		} 
		
		return itemList;
	}

	/**
	 * 입력받은 날자를 Interval에 따라 초단위를 재정의 한다.
	 * Interval이 15일 이상일 경우는 Day를 15일 단위로 정의한다. 
	 * 
	 * @param srcMillis : 초단위를 조정할 날자 (Milliseconds)
	 * @param interval  : 날짜 재정의를 위한 Interval
	 * @return 
	 */
	public static long convertMillisByInterval(long srcMillis, long interval) {
		// Truncation is cumulative: each larger interval reapplies every smaller rounding step
		// first, in the default time zone, so day-level buckets start at local midnight. Below 10
		// seconds only milliseconds are cleared. For example, 12:44:38.512 with INTERVAL_5MINUTES
		// gives seconds 38→30→0 and minutes 44→40 (by 5, from the original minute), so the result is 12:40:00.000.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(srcMillis);
		calendar.set(Calendar.MILLISECOND, 0);		
		
		if(INTERVAL_10SECONDS <= interval) {
			calendar.set(Calendar.SECOND, (calendar.get(Calendar.SECOND) / 10) * 10);				
			
			if(INTERVAL_30SECONDS <= interval) {
				calendar.set(Calendar.SECOND, (calendar.get(Calendar.SECOND) / 30) * 30);				
			
				if(INTERVAL_1MINUTE <= interval) {
					calendar.set(Calendar.SECOND, 0);					

					if(INTERVAL_3MINUTES <= interval) {
						// The 5 minute step starts again from the original minute, since 3 does
						// not divide 5. Minute 50 becomes 48 here and 50 at the next step, and
						// the 10 minute step then keeps 50.
						int minute = calendar.get(Calendar.MINUTE);
						calendar.set(Calendar.MINUTE, (minute / 3) * 3);

						if(INTERVAL_5MINUTES <= interval) {
							calendar.set(Calendar.MINUTE, (minute / 5) * 5);				
			
							if(INTERVAL_10MINUTES <= interval) {
								calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 10) * 10);				
			
								if(INTERVAL_30MINUTES <= interval) {
									calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 30) * 30);				
			
									if(INTERVAL_1HOUR <= interval) {
										calendar.set(Calendar.MINUTE, 0);					

										if(INTERVAL_1DAY <= interval) {
											calendar.set(Calendar.HOUR_OF_DAY, 0);					
			
											if(INTERVAL_15DAYS <= interval) {
												calendar.set(Calendar.DATE, Math.max(1, (calendar.get(Calendar.DATE) / 15) * 15));				

												if(INTERVAL_1MONTH <= interval) {
													calendar.set(Calendar.DAY_OF_MONTH, 1);				
			
													if(INTERVAL_1YEAER <= interval) {
														calendar.set(Calendar.MONTH, Calendar.JANUARY);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return calendar.getTimeInMillis();		
	}	

	/**
	 * 입력받은 날자를 Interval에 따라 초단위를 재정의 한다.
	 * 
	 * @param date
	 * @param interval
	 * @return 
	 */
	public static Date convertDateByInterval(final Date date, final long interval) {
		return new Date(convertMillisByInterval(date.getTime(), interval));
	}
	

	/**
	 * 밀리초 부분을 0으로 만든 Milliseconds값을 반환한다.
	 * 
	 * @param millis 
	 * @return 
	 */
	public static long clearTimeInMillis(final long millis) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.MILLISECOND, 0);		
	
		return calendar.getTimeInMillis();

	}

	/**
	 * DB테이블 별 시간 ColoumnName을 구한다. 
	 * 
	 * @param tableName
	 * @return
	 */
	public static String getDateColoumnName(String tableName) {
		String columnName = null;
		
		// Statistics tables match by exact name; event tables match by prefix, so suffixed names
		// also qualify. A null name passes the equals checks and then throws NullPointerException
		// at startsWith.
		if (RESOURCE_STATICS_TABLE_NAME.equals(tableName) || "EVENT_STAT_LV1".equals(tableName)  || "EVENT_STAT_LV2".equals(tableName)  || "EVENT_STAT_LV3".equals(tableName) ) {
			columnName = "CREATED_DATE";
			
		} else if (tableName.startsWith(EVENT_TABLE_NAME_PREFIX )) {
			columnName = "END_DATE";
			
		} else {
			throw new IllegalStateException("Not found DateColoumnName. table : " + tableName);
		}
		
		return columnName;
	}
	
	/**
	 * 기본적으로 SUM을 호출하지만 이벤트테이블의 경우 COUNT를 사용한다.
	 * 
	 * @param tableName
	 * @return
	 */
	public static String getSumValueSql(String tableName) {
		String sql = null;
		
		if (RESOURCE_STATICS_TABLE_NAME.equals(tableName) || "EVENT_STAT_LV1".equals(tableName)  || "EVENT_STAT_LV2".equals(tableName)  || "EVENT_STAT_LV3".equals(tableName) ) {
			// Statistics rows already hold counts and are summed, while event rows are counted one
			// per ID.
			sql = "SUM(COUNT) SUM_VALUE";
			
		} else if (tableName.startsWith(EVENT_TABLE_NAME_PREFIX )) {
			sql = "COUNT(ID) SUM_VALUE";
			
		} else {
			throw new IllegalStateException("Table not found. tableName=" + tableName);
		}
		return sql;
	}

	public static String getAvgTimeSql(String tableName) {
		String sql = null;
		
		if (RESOURCE_STATICS_TABLE_NAME.equals(tableName) || "EVENT_STAT_LV1".equals(tableName)  || "EVENT_STAT_LV2".equals(tableName)  || "EVENT_STAT_LV3".equals(tableName) ) {
			sql = "AVG(TIME) AVG_TIME";
			
		} else if (tableName.startsWith(EVENT_TABLE_NAME_PREFIX )) {
			// Event rows have no stored duration, so it is computed in milliseconds from
			// START_DATE and END_DATE.
			sql = "AVG(DATEDIFF('MILLISECOND', START_DATE, END_DATE)) AVG_TIME";
			
		} else {
			throw new IllegalStateException("Table not found. tableName=" + tableName);
		}
		return sql;
	}
	
	public static String getDiffTimeSql(String tableName) {
		String sql = null;
		
		if (RESOURCE_STATICS_TABLE_NAME.equals(tableName) || "EVENT_STAT_LV1".equals(tableName)  || "EVENT_STAT_LV2".equals(tableName)  || "EVENT_STAT_LV3".equals(tableName) ) {
			sql = "TIME DIFF_TIME";
			
		} else if (tableName.startsWith(EVENT_TABLE_NAME_PREFIX )) {
			sql = "DATEDIFF('MILLISECOND', START_DATE, END_DATE) DIFF_TIME";
			
		} else {
			throw new IllegalStateException("Table not found. tableName=" + tableName);
		}
		return sql;
	}
	
	/**
	 * MOD 함수를 이용해서 시작날자의 SQL Expr을 반환한다.
	 * 
	 * @param tableName
	 * @param interval
	 * @return
	 */
	public static String getFromDateExpr(String tableName, long interval) {
		
		String dateColoumnName = getDateColoumnName(tableName);
		if(interval >= INTERVAL_1DAY) { // 지역시간(TimeZone)이 적용된다. (TIMEZONE_OFFSET - interval (remainder))
			// MOD aligns the column to multiples of interval counted from the epoch in UTC.
			// Adding the raw offset of the JVM default zone inside MOD moves that boundary to
			// local midnight; daylight saving is not included. With a +9h zone the offset is 32400000.
			// Below one day no shift is applied. The interval is concatenated as a numeric
			// literal.
			return dateColoumnName + " - MOD("+dateColoumnName +" + " + TimeZone.getDefault().getRawOffset() + ", " + interval + ")"; 
		}
		
		return dateColoumnName + " - MOD("+dateColoumnName +", " + interval + ")";		
	}
	
	/**
	 * getFromDateExpr과 같은 시작날자의 SQL Expr을 반환한다.
	 * 
	 * @param tableName
	 * @param interval
	 * @return
	 */
	public static String getFromDateSql(String tableName, long interval) {
		return getFromDateExpr(tableName, interval);
	}
	
	/**
	 * 통계 DB테이블 여부를 반환한다. (INSTANCE_EVENT 테이블이면 false)
	 * 
	 * @param tableName
	 * @return
	 */
	public static boolean isStatDBTable(String tableName) {
		boolean isStat = true;
		
		// Any name without the event prefix counts as a statistics table, including unknown names.
		if (tableName.startsWith(EVENT_TABLE_NAME_PREFIX)) {
			isStat = false;
		}
		
		return isStat;
	}

}
