/*
 * Feeds a parsed MessageHeader document to MessageHeaderHandler through an event lookup. It then
 * checks that each child element is stored as a MessageHeader.-prefixed session attribute and that
 * Priority.parse maps High to 3 and unknown names to Normal.
 */
package com.lorsalio.megaengine.common.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mobicware.core.xom.builder.XOMBuilder;
import com.mobicware.process.session.Session;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** The MessageHeader children land in the session; priority names parse, unknown ones are Normal. */
class MessageHeaderHandlerTest {

	@Test
	void headerFieldsGoToTheSession() throws Exception {
		String xml = "<h:MessageHeader xmlns:h='urn:megaware:header'><h:From>A</h:From><h:To>B</h:To>"
				+ "<h:InterfaceId>IF1</h:InterfaceId><h:MessagePriority>High</h:MessagePriority></h:MessageHeader>";
		Object header = XOMBuilder.buildXom(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Session session = new Session();
		// The event lookup answers only the headerElement name, with the parsed header; every
		// other name gets null.
		new MessageHeaderHandler(session).onEvent(name -> "headerElement".equals(name) ? header : null);
		assertEquals("A", session.getAttribute("MessageHeader.From"));
		assertEquals("IF1", session.getAttribute("MessageHeader.InterfaceId"));
		// MessageId is absent from the XML, so no attribute is stored for it.
		assertNull(session.getAttribute("MessageHeader.MessageId"));
		assertEquals(3, MessageHeaderHandler.Priority.parse((String) session.getAttribute("MessageHeader.MessagePriority")).getValue());
		// Any name outside the known priorities falls back to Normal instead of failing.
		assertEquals(MessageHeaderHandler.Priority.Normal, MessageHeaderHandler.Priority.parse("urgent"));
	}
}
