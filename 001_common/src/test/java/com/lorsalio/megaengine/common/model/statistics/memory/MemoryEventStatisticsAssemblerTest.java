/*
 * Checks that MemoryEventStatisticsAssembler.measure folds one new response time into stored
 * totals. It raises the count, updates the running mean and raises the maximum.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MemoryEventStatisticsAssemblerTest {

	@Test
	void measureKeepsTheMeanOfAllResponseTimes() {
		MemoryEventStatistics stored = new MemoryEventStatistics();
		stored.setRequestCount(3L);
		stored.setMinResponseTime(100);
		stored.setAvgResponseTime(100);
		stored.setMaxResponseTime(100);
		MemoryEventStatistics cur = new MemoryEventStatistics();
		cur.setRequestCount(1L);
		cur.setResponseTime(500);

		MemoryEventStatisticsAssembler.measure(cur, stored);

		assertEquals(4L, stored.getRequestCount());
		// Worked example: (3 × 100 + 500) / 4 = 800 / 4 = 200. The maximum moves up to the new
		// 500.
		assertEquals(200, stored.getAvgResponseTime());
		assertEquals(500, stored.getMaxResponseTime());
	}
}
