/*
 * Checks that a null or empty date-time string parses to 0 instead of throwing.
 */
package com.lorsalio.megaengine.util.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	@Test
	void emptyDateTimeParsesToZero() throws Exception {
		assertEquals(0, DateUtil.parseDateTimeMS(null));
		assertEquals(0, DateUtil.parseDateTime(""));
	}
}
