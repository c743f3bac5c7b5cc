/*
 * Describes one time-unit slot for one WriterCondition: the slot runs from index timeUnit to
 * timeUnit + 1, converted to milliseconds with ResponseTimeUnit.defaultTimeUnitMillis. The
 * identifying fields (id, node, service group, type, subtype, service, endpoint, status) are read
 * from that condition's MemoryEventStatistics on every call. The from/to times come from the
 * WriterCondition itself.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventStatistics;
import com.lorsalio.megaengine.common.model.statistics.responsetime.ResponseTimeUnit;

/**
 * TimeUnit 부터 to TimeUnit 까지의 조건. to TimeUnit은 from TimeUnit+1 이다.
 * 
 */
public class TimeUnitCondition {
	public final static int maxTimeUnitValue = 60; // TimeUnit max value
	private final static Long defaultTimeUnitMillis = ResponseTimeUnit.defaultTimeUnitMillis; // millis of one timeUnit
	private Integer timeUnit;
	private WriterCondition writerCondition;

	public TimeUnitCondition(WriterCondition writerCondition) {
		setWriterCondition(writerCondition);
	}

	/**
	 * Reads the field directly, so every delegating getter below throws NullPointerException if
	 * the object was constructed with a null condition.
	 */
	public MemoryEventStatistics getMemoryEventStatistics() {
		return writerCondition.getMemoryEventStatistics();
	}
	
	public int getId() {
		return getMemoryEventStatistics().getId();
	}

	public String getNode() {
		return getMemoryEventStatistics().getNode();
	}

	public String getServiceGroup() {
		return getMemoryEventStatistics().getServiceGroup();
	}

	public Character getType() {
		return getMemoryEventStatistics().getType();
	}

	public String getSubtype() {
		return getMemoryEventStatistics().getSubtype();
	}

	public String getService() {
		return getMemoryEventStatistics().getService();
	}
	
	public String getEndpoint() {
		return getMemoryEventStatistics().getEndpoint();
	}
	
	public Character getStatus() {
		return getMemoryEventStatistics().getStatus();
	}
	
	public Integer getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Example: timeUnit 5 gives 5 * defaultTimeUnitMillis here and 6 * defaultTimeUnitMillis from
	 * getToTimeUnitAsLong. Both methods throw NullPointerException on unboxing until setTimeUnit
	 * has been called.
	 */
	public Long getFromTimeUnitAsLong() {
		return getTimeUnit() * defaultTimeUnitMillis;
	}

	public Long getToTimeUnitAsLong() {
		return (getTimeUnit() + 1) * defaultTimeUnitMillis;
	}

	public WriterCondition getWriterCondition() {
		return writerCondition;
	}

	public Long getFrom() {
		return getWriterCondition().getFrom();
	}

	public Long getTo() {
		return getWriterCondition().getTo();
	}
	
	private void setWriterCondition(WriterCondition writerCondition) {
		this.writerCondition = writerCondition;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()); 
		sb.append(" [");
		sb.append("timeUnit=").append(getTimeUnit());
		// Checks timeUnit first because the AsLong getters would throw while it is still null.
		sb.append(",fromTimeUnitAsLong=").append(getTimeUnit() == null ? null : getFromTimeUnitAsLong());
		sb.append(",toTimeUnitAsLong=").append(getTimeUnit() == null ? null : getToTimeUnitAsLong());
		if(getWriterCondition() != null) {
			 sb.append("\nwriterCondition=").append(getWriterCondition());
		}
		sb.append("]");
		return sb.toString();
	}
	
}
