/*
 * Holds a range of time-unit indexes, from one index to another, together with the SearchCondition
 * it applies to. The table names and the from/to times are read through that SearchCondition on
 * each call. The response-time-unit table is chosen from its interval via ResponseTimeUnitUtil.
 * The AsLong getters turn an index into milliseconds by multiplying it by
 * ResponseTimeUnit.defaultTimeUnitMillis.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

import com.lorsalio.megaengine.common.model.statistics.responsetime.ResponseTimeUnit;
import com.lorsalio.megaengine.common.model.statistics.util.ResponseTimeUnitUtil;

/**
 * from TimeUnit 부터 to TimeUnit 까지의 조회 조건
 * 
 */
public class TimeUnitCondition {
	public final static int maxTimeUnitValue = 60; // TimeUnit max value
	private final static Long defaultTimeUnitMillis = ResponseTimeUnit.defaultTimeUnitMillis;  // millis of one timeUnit
	private Integer fromTimeUnit;
	private Integer toTimeUnit;
	private SearchCondition searchCondition;
	
	public TimeUnitCondition(SearchCondition searchCondition){
		setSearchCondition(searchCondition);
	}
	
	public Integer getFromTimeUnit() {
		return fromTimeUnit;
	}
	
	public void setFromTimeUnit(Integer fromTimeUnit) {
		this.fromTimeUnit = fromTimeUnit;
	}
	
	/**
	 * The Integer is unboxed for the multiplication, so calling this before setFromTimeUnit throws
	 * NullPointerException. The product is computed as a long.
	 */
	public Long getFromTimeUnitAsLong(){
		return getFromTimeUnit() * defaultTimeUnitMillis;
	}
	
	public Integer getToTimeUnit() {
		return toTimeUnit;
	}
	
	public void setToTimeUnit(Integer toTimeUnit) {
		this.toTimeUnit = toTimeUnit;
	}

	public Long getToTimeUnitAsLong(){
		return getToTimeUnit() * defaultTimeUnitMillis;
	}
	
	/**
	 * Returns the start index and ignores the end index.
	 */
	public Integer getTimeUnit(){
		return getFromTimeUnit();
	}
	
	public SearchCondition getSearchCondition() {
		return searchCondition;
	}
	
	public void setSearchCondition(SearchCondition searchCondition) {
		this.searchCondition = searchCondition;
	}

	public String getStatTableName() {
		return getSearchCondition().getStatTableName();
	}

	public String getTimeUnitTableName() {
		return  ResponseTimeUnitUtil.getTableName(getSearchCondition().getInterval());
	}

	public Long getFrom() {
		return getSearchCondition().getFrom();
	}

	public Long getTo() {
		return getSearchCondition().getTo();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [");
		sb.append("fromTimeUnit=").append(fromTimeUnit);
		sb.append(",toTimeUnit=").append(toTimeUnit);
		sb.append("\n").append(searchCondition);
		sb.append("]");
		return sb.toString();
	}
	
}
