package com.lorsalio.megaengine.common.model.statistics;

/**
 * 처리통계 정보를 위한 Statistics table VO 클래스에서 사용하는 상수들을 정의한다.
 */
public interface Statistics {

	/** 집계 주기에 대한 level */
	public interface Level {
		public static final int _1 = 1;
		public static final int _2 = 2;
		public static final int _3 = 3;
	}

	/** 집계 주기에 대한 Interval(milli-seconds) */
	public interface Interval {
		/**
		 * All values are in milliseconds. A month is a fixed 30 days and a year a fixed 365 days,
		 * not calendar lengths.
		 */
		public static final long _1SECOND = 1000l; /* 1초 */
		public static final long _10SECONDS = 10000l; /* 10초 */
		public static final long _30SECONDS = 30000l; /* 30초 */
		public static final long _1MINUTE = 60000l; /* 1분 */
		public static final long _3MINUTES = 180000l; /* 3분 */
		public static final long _5MINUTES = 300000l; /* 5분 */
		public static final long _10MINUTES = 600000l; /* 10분 */
		public static final long _30MINUTES = 1800000l; /* 30분 */
		public static final long _1HOUR = 3600000l; /* 1시간 */
		public static final long _2HOUR = 7200000l; /* 2시간 */
		public static final long _6HOUR = 21600000l; /* 6시간 */
		public static final long _12HOUR = 43200000l; /* 12시간 */
		public static final long _1DAY = 86400000l; /* 24시간 */
		public static final long _1WEEK = 604800000l; /* 7days, 7*24시간 */
		public static final long _15DAYS = 1296000000l; /* 15*24시간 */
		/**
		 * 30 * 86400000 = 2592000000. This is above the int maximum of 2147483647, so the constant
		 * and the l suffix must stay long.
		 */
		public static final long _1MONTH = 2592000000l; /* 30days, 1개월, 30*24시간 */
		public static final long _1YEAER = 31536000000l; /* 365days, 1년, 365*24시간 */
	}

	/** 요청 기간에 대한 Period(milli-seconds) */
	public interface Period {
		/**
		 * Period values are also milliseconds, so they can be compared directly with Interval
		 * values.
		 */
		public static final long _1MINUTES = 60000l; /* 1분 */
		public static final long _10MINUTES = 600000l; /* 10분 */
		public static final long _30MINUTES = 1800000l; /* 30분 */
		public static final long _1HOUR = 3600000l; /* 1시간 */
		public static final long _3HOURS = 10800000l; /* 3시간 */
		public static final long _6HOURS = 21600000l; /* 6시간 */
		public static final long _12HOURS = 43200000l; /* 12시간 */
		public static final long _1DAY = 86400000l; /* 24시간 */
		public static final long _1WEEK = 604800000l; /* 7days, 7*24시간 */
		public static final long _1MONTH = 2592000000l; /* 30days, 30*24시간, 1개월 */
		/**
		 * 6 * 2592000000 = 15552000000, six fixed 30-day months.
		 */
		public static final long _6MONTHS = 15552000000l; /* 6개월, 24*30*6 */
		public static final long _1YEAR = 31536000000l; /* 1년, 24*365 */
	}
}
