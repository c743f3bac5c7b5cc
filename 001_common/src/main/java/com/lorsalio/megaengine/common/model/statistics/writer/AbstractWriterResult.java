/*
 * Holds two row counts, one for the statistics write and one for the response-time-unit write, and
 * both start at zero. The setters overwrite a count rather than add to it, so a caller must pass
 * the running total.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

public abstract class AbstractWriterResult {
	private int affectedRowsStatistics;
	private int affectedRowsResponseTimeUnit;
	
	public AbstractWriterResult(){
		affectedRowsStatistics = 0;
		affectedRowsResponseTimeUnit = 0;
	}
	
	public int getAffectedRowsStatistics() {
		return affectedRowsStatistics;
	}

	public void setAffectedRowsStatistics(int affectedRowsStatistics) {
		this.affectedRowsStatistics = affectedRowsStatistics;
	}

	public int getAffectedRowsResponseTimeUnit() {
		return affectedRowsResponseTimeUnit;
	}

	public void setAffectedRowsResponseTimeUnit(int affectedRowsResponseTimeUnit) {
		this.affectedRowsResponseTimeUnit = affectedRowsResponseTimeUnit;
	}
	
}
