/*
 * Pairs one in-memory statistics record with the time window, in millis, it is written for. These
 * three fields are added on top of AbstractWriterCondition. Each field is set on its own through a
 * setter, and nothing checks that from comes before to.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

import com.lorsalio.megaengine.common.model.statistics.memory.MemoryEventStatistics;

/**
 * 한 통계 건과 그 기록 구간(from, to millis).
 */
public class WriterCondition extends AbstractWriterCondition {
	private MemoryEventStatistics memoryEventStatistics;
	/**
	 * Boxed so an unset bound stays null rather than 0; toString then prints null for it.
	 */
	private Long from;
	private Long to;

	public MemoryEventStatistics getMemoryEventStatistics() {
		return memoryEventStatistics;
	}

	public void setMemoryEventStatistics(MemoryEventStatistics memoryEventStatistics) {
		this.memoryEventStatistics = memoryEventStatistics;
	}

	public Long getFrom() {
		return from;
	}

	public void setFrom(Long from) {
		this.from = from;
	}

	public Long getTo() {
		return to;
	}

	public void setTo(Long to) {
		this.to = to;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("memoryEventStatistics=").append(memoryEventStatistics);
		sb.append(",from=").append(from);
		sb.append(",to=").append(to);
		sb.append("]");
		return sb.toString();
	}
}
