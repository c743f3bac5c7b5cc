/*
 * Pairs one WriterCondition with the row counts inherited from AbstractWriterResult. The condition
 * can be set only through the constructor, since its setter is private. The counts stay writable
 * through the public setters.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

/**
 * DB 기록 결과 및 해당 WriterCondition 을 반환하기 위한 Value Object
 * 
 */
public class DBWriterResult extends AbstractWriterResult {
	private WriterCondition writerCondition;

	public DBWriterResult(WriterCondition writerCondition) {
		super();
		setWriterCondition(writerCondition);
	}

	public WriterCondition getWriterCondition() {
		return writerCondition;
	}

	private void setWriterCondition(WriterCondition writerCondition) {
		this.writerCondition = writerCondition;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [ ");
		sb.append("writeCondtion=").append(writerCondition);
		sb.append(",affectedRowsStatistics=").append(getAffectedRowsStatistics());
		sb.append(",affectedRowsResponseTimeUnit=").append(getAffectedRowsResponseTimeUnit());
		sb.append("]");
		return sb.toString();
	}

}
