/*
 * Holds the result of a statistics delete: how many rows were removed and the cut-off time in
 * millis. Both fields are set through setters, and toString prints them as RemoverResult
 * [affectedRows=..,toDate=..].
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

/**
 * 통계 삭제 결과: 지운 행 수와 삭제 기준 시각(millis).
 */
public class RemoverResult {
	private int affectedRows;
	/**
	 * Primitive, so it reads 0 until setToDate is called.
	 */
	private long toDate;

	public int getAffectedRows() {
		return affectedRows;
	}

	public void setAffectedRows(int affectedRows) {
		this.affectedRows = affectedRows;
	}

	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("affectedRows=").append(affectedRows);
		sb.append(",toDate=").append(toDate);
		sb.append("]");
		return sb.toString();
	}
}
