/*
 * Collects the outcome of one pass that writes in-memory statistics: the statistics base time in
 * milliseconds, the inherited row counts, and each WriterCondition handled in that pass. The list
 * starts empty and grows through addWriterCondition. toString prints the base time both raw and
 * formatted by DateUtil, then each condition.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 기록 결과 및 WriterCondition 목록을 반환하기 위한 Value Object
 * 
 */
public class MemoryWriterResult extends AbstractWriterResult {
	private long curStatisticsMillis; // 현재 통계 기준 시각 (millis)
	private List<WriterCondition> writerConditions;

	public MemoryWriterResult(long curStatisticsMillis) {
		super();
		setCurStatisticsMillis(curStatisticsMillis);
		setWriterConditions(new ArrayList<WriterCondition>());
	}

	public long getCurStatisticsMillis() {
		return curStatisticsMillis;
	}

	public void setCurStatisticsMillis(long curStatisticsMillis) {
		this.curStatisticsMillis = curStatisticsMillis;
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by this object.
	 */
	public List<WriterCondition> getWriterConditions() {
		return writerConditions;
	}

	/**
	 * Appends to whichever list is currently set, so after setWriterConditions the additions go to
	 * the replacement list. Duplicates are kept.
	 */
	public void addWriterCondition(WriterCondition writerCondition) {
		getWriterConditions().add(writerCondition);
	}

	public void setWriterConditions(List<WriterCondition> writerConditions) {
		this.writerConditions = writerConditions;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [ ");
		sb.append("curStatisticsMillis=").append(curStatisticsMillis).append("(")
				.append(DateUtil.getDateFormatForMillis(curStatisticsMillis)).append(")");
		sb.append(",affectedRowsStatistics=").append(getAffectedRowsStatistics());
		sb.append(",affectedRowsResponseTimeUnit=").append(getAffectedRowsResponseTimeUnit());
		if (getWriterConditions().size() > 0) {
			for (WriterCondition writerCondition : getWriterConditions()) {
				sb.append(",writerCondition=").append(writerCondition);
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
