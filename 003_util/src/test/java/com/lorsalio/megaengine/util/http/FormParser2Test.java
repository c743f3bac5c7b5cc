/*
 * Tests that a form body whose last part is cut off still returns the parts before it.
 */
package com.lorsalio.megaengine.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

class FormParser2Test {

	@Test
	void partWhoseValueIsCutOffKeepsTheValuesBeforeIt() throws Exception {
		Map<String, InputStream> form = FormParser2.parse(new ByteArrayInputStream(
				"form-data; name=\"id\"\r\n\r\n A1 \r\nform-data; name=\"memo\"\r\n".getBytes()));
		// The value " A1 " comes back as "A1", so the surrounding spaces are trimmed.
		assertEquals("A1", IOUtils.toString(form.get("id"), "UTF-8"));
		assertNull(form.get("memo"));
	}
}
