/*
 * Checks that DB_EventStatisticsAssembler.sum adds request counts into the target and keeps an
 * average weighted by those counts.
 */
package com.lorsalio.megaengine.common.model.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DB_EventStatisticsAssemblerTest {

	private static DB_EventStatistics row(long requestCount, int avgResponseTime) {
		DB_EventStatistics vo = new DB_EventStatistics();
		vo.setRequestCount(requestCount);
		vo.setMinResponseTime(avgResponseTime);
		vo.setAvgResponseTime(avgResponseTime);
		vo.setMaxResponseTime(avgResponseTime);
		return vo;
	}

	@Test
	void sumWeightsTheAverageByRequestCount() {
		DB_EventStatistics target = row(9, 100);
		DB_EventStatisticsAssembler.sum(row(1, 200), target);
		assertEquals(10L, target.getRequestCount());
		// Worked example: (9 × 100 + 1 × 200) / (9 + 1) = 1100 / 10 = 110.
		assertEquals(110, target.getAvgResponseTime());
	}
}
