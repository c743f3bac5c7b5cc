/*
 * Copies the fields of an incoming message header into the session the handler was built with. On
 * each event, onEvent takes the "headerElement" attribute and reads eight named child elements
 * through getElemeneText. It stores the whole header, plus each child's text under a
 * "MessageHeader.<Name>" key. Events without a header change nothing, so earlier values stay. The
 * nested Priority enum ranks priority names from 1 (Highest) to 8 (Lowest), though onEvent stores
 * MessagePriority as raw text.
 */
package com.lorsalio.megaengine.common.header;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.event.Event;
import com.mobicware.core.event.EventHandler;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.process.session.Session;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class MessageHeaderHandler implements EventHandler {
	public enum Priority {
		Highest(1), VeryHigh(2), High(3), AboveNormal(4), Normal(5), Low(6), VeryLow(7), Lowest(8);

		private int value;

		private Priority(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Matches names case-insensitively; null or unrecognized text yields Normal.
		 */
		public static Priority parse(String text) {
			if (text != null) {
				if ("Highest".equalsIgnoreCase(text))
					return Highest;
				else if ("VeryHigh".equalsIgnoreCase(text))
					return VeryHigh;
				else if ("High".equalsIgnoreCase(text))
					return High;
				else if ("AboveNormal".equalsIgnoreCase(text))
					return AboveNormal;
				else if ("Normal".equalsIgnoreCase(text))
					return Normal;
				else if ("Low".equalsIgnoreCase(text))
					return Low;
				else if ("VeryLow".equalsIgnoreCase(text))
					return VeryLow;
				else if ("Lowest".equalsIgnoreCase(text))
					return Lowest;
			}
			return Normal;
		}
	}

	static final QName MW = new QName("urn:megaware:header", "MessageHeader");

	private static final Logger logger = LoggerFactory.getLogger(MessageHeaderHandler.class);
	Session session;

	public MessageHeaderHandler(Session session) {
		this.session = session;
	}

	public QName getQName() {
		return MW;
	}

	public void onEvent(Event event) {
		ElementExtensible header = (ElementExtensible) event.getAttribute("headerElement");

		if (header != null) {
			// The level check avoids building the header's string form when FINE logging is off.
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("MessageHeaderHandler :: " + header.toString());
			}

			String from = getElemeneText(header, "From");
			String to = getElemeneText(header, "To");
			String interfaceId = getElemeneText(header, "InterfaceId");
			String messageId = getElemeneText(header, "MessageId");
			String messageOrder = getElemeneText(header, "MessageOrder");
			String messagePriority = getElemeneText(header, "MessagePriority");
			String timestamp = getElemeneText(header, "Timestamp");
			String timeToLive = getElemeneText(header, "TimeToLive");

			// A child that is absent is stored as null, so readers must expect null for any of
			// these keys.
			session.setAttribute("MessageHeader", header);
			session.setAttribute("MessageHeader.From", from);
			session.setAttribute("MessageHeader.To", to);
			session.setAttribute("MessageHeader.InterfaceId", interfaceId);
			session.setAttribute("MessageHeader.MessageId", messageId);
			session.setAttribute("MessageHeader.MessageOrder", messageOrder);
			session.setAttribute("MessageHeader.MessagePriority", messagePriority);
			session.setAttribute("MessageHeader.Timestamp", timestamp);
			session.setAttribute("MessageHeader.TimeToLive", timeToLive);
		}
	}

	/**
	 * Returns the text of the child named elementName, or null when header has no such child.
	 */
	static String getElemeneText(ElementExtensible header, String elementName) {
		ElementExtensible child = header.getChildElementExtensible(elementName);
		if (child != null) {
			return child.getText();
		} else {
			return null;
		}
	}

}
