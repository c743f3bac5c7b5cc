/*
 * Checks that keys built by MemoryEventKeyAssembler from the same number and time are equal map
 * keys. A different time or number finds nothing.
 */
package com.lorsalio.megaengine.common.model.statistics.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class MemoryEventKeyTest {

	@Test
	void equalHashAndMinuteFindTheSameStatistics() {
		ConcurrentHashMap<MemoryEventKey, String> map = new ConcurrentHashMap<MemoryEventKey, String>();
		map.put(MemoryEventKeyAssembler.create(42, 1000L), "first");

		assertEquals("first", map.get(MemoryEventKeyAssembler.create(42, 1000L)));
		// Only the time differs, and the lookup misses.
		assertNull(map.get(MemoryEventKeyAssembler.create(42, 2000L)));
		assertNull(map.get(MemoryEventKeyAssembler.create(43, 1000L)));
	}
}
