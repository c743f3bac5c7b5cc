package com.lorsalio.megaengine.util.log;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.logging.StreamHandler;

/**
 * Base for stream handlers that roll log files by time; subclasses supply the file pattern, unit
 * and save path.
 */
public abstract class AbstractLogHandler extends StreamHandler {

	/** Field GMT	 */
	protected static final String GMT = "GMT";
	
	/** 기본 타임존의 GMT 기준 오프셋(ms) */
	public static final int timeZone = TimeZone.getDefault().getRawOffset();
	
	/** 로그파일의 최상위 경로 */
	public String directory = ".";

	/** 로그파일의 저장단위가 시간단위일경우 사용할 포멧 */
	public SimpleDateFormat hourlyFormat = new SimpleDateFormat(
			"'.'yyyy-MM-dd-HH");

	/** 로그파일의 저장단위가 일단위일경우 사용할 포멧 */
	public SimpleDateFormat dailyFormat = new SimpleDateFormat("'.'yyyy-MM-dd");

	/** 로그파일의 저장단위가 월단위일경우 사용할 포멧 */
	public SimpleDateFormat monthlyFormat = new SimpleDateFormat("MM");

	/** 로그파일의 저장단위가 년단위일경우 사용할 포멧 */
	public SimpleDateFormat yearlyFormat = new SimpleDateFormat("yyyy");

	/** 로그파일단위 */
	protected static final int TOP_OF_TROUBLE = -1;

	/** Field TOP_OF_MINUTE	 */
	protected static final int TOP_OF_MINUTE = 0;

	/** Field TOP_OF_HOUR	 */
	protected static final int TOP_OF_HOUR = 1;

	/** Field HALF_DAY	 */
	protected static final int HALF_DAY = 2;

	/** Field TOP_OF_DAY	 */
	protected static final int TOP_OF_DAY = 3;

	/** Field TOP_OF_WEEK	 */
	protected static final int TOP_OF_WEEK = 4;

	/** Field TOP_OF_MONTH	 */
	protected static final int TOP_OF_MONTH = 5;

	/** Field nextCheck	 */
	public long nextCheck = System.currentTimeMillis() - 1;

	/**
	 * <b>함수 설명</b> 패턴 반환 <br> 
	 * 
	 * @return pattern
	 */
	public abstract String getPattern();

	/**
	 * <b>함수 설명 </b> 저장단위 반환 
	 * @return unit
	 */
	public abstract String getUnit();

	/**
	 * <b>함수 설명</b> 저장경로 반환<br> 
	 * @return savePath
	 */
	public abstract String getSavePath();

}
