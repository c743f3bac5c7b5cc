/*
 * Fills any null request count or response time on an event-statistics record with zero, so later
 * arithmetic that unboxes these values does not fail on null.
 */
package com.lorsalio.megaengine.common.model.statistics;

abstract public class AbstractDB_EventStatisticsAssembler {

	/**
	 * Fields that already hold values are left untouched.
	 */
	static protected void createEventStatistics(DB_EventStatistics vo) {
		if (vo.getRequestCount() == null) {
			vo.setRequestCount(0L);
		}

		if (vo.getMinResponseTime() == null) {
			vo.setMinResponseTime(0);
		}

		if (vo.getMaxResponseTime() == null) {
			vo.setMaxResponseTime(0);
		}

		if (vo.getAvgResponseTime() == null) {
			vo.setAvgResponseTime(0);
		}

		vo.setCreatedDate(vo.getCreatedDate());
	}

}
