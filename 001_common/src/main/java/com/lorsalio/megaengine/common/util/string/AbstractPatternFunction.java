/*
 * Evaluates the function calls that a pattern key can carry, written as name(args): a formatted
 * date with an optional calendar offset, an XPath lookup in a process variable, session data and
 * session properties, interface meta values and global metadata. Each call method first takes the
 * argument text out of the brackets with parseRoundBrackets. Most of them then read the Session,
 * and for input also the VariableInstance, from the map inherited from PatternKey, under V_Session
 * and V_Variable. Those entries must be put into the map before a call. A missing argument text
 * throws NullPointerException, while most lookups that find nothing return null.
 */
package com.lorsalio.megaengine.common.util.string;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.util.date.CalendarUtil;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.process.runtime.variable.VariableInstance;
import com.mobicware.process.session.Session;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public abstract class AbstractPatternFunction extends PatternKey {

	private static final Logger logger = LoggerFactory.getLogger(AbstractPatternFunction.class);

	/**
	 * DEFAULT_DATEFORMAT "yyyyMMddHHmmssSSS"
	 */
	private static final String DEFAULT_DATEFORMAT = "yyyyMMddHHmmssSSS";



	/**
	 * date(dateFormat, calendarField, amount) <br/>
	 * dateFormat : "yyyyMMddHHmmssSSS" default <br/>
	 * calendarField : <br/>
	 * calendarField.YEAR calendarField.MONTH calendarField.DATE 
	 * calendarField.HOUR calendarField.HOUR_OF_DAY calendarField.MINUTE calendarField.SECOND calendarField.MILLISECOND<br/>
	 * date(dateFormat) <br/> 
	 * date(calendarField, amount) <br/>
	 * 
	 * @param key
	 * @return
	 */
	protected String callDate(String key) {
		try {
			String format = null;
			// A bare "date" has no brackets, so the result is the date string that the
			// one-argument DateUtil call gives for the default pattern.
			String argStr = parseRoundBrackets(key);
			if (argStr == null) {
				format = DEFAULT_DATEFORMAT;
				return DateUtil.getDateFormat(format);
			}

			// The number of comma-separated arguments picks the form. The parts are not trimmed,
			// so "a, b" passes " b" on.
			String[] args = argStr.split(",");
			// The default stays in effect for the two-argument form, which gives no format.
			format = DEFAULT_DATEFORMAT;

			String field = null;
			String amount = null;
			Calendar cal = GregorianCalendar.getInstance();
			switch (args.length) {
			case 1 : {
				format = args[0];
				return DateUtil.getDateFormat(cal.getTimeInMillis(), format);
			} 
			// An offset with the default 17-character pattern, for example date(date,1).
			case 2 : {
				field = args[0]; // calendar field
				amount = args[1]; // amount
				cal.add(CalendarUtil.getCalendarField(field), CalendarUtil.getCalendarAmount(amount));
				return DateUtil.getDateFormat(cal.getTimeInMillis(), format); 
			}
			// Example: date(yyyyMMdd,date,-1) splits into three parts. CalendarUtil maps "date"
			// and "-1" to a field and an amount, the offset is added to the current time, and the
			// result is formatted as yyyyMMdd.
			case 3 : {
				format = args[0]; // dateFormat 
				field = args[1]; // calendar field
				amount = args[2]; // amount 
				cal.add(CalendarUtil.getCalendarField(field), CalendarUtil.getCalendarAmount(amount));
				return DateUtil.getDateFormat(cal.getTimeInMillis(), format); 
			}
			// Any other argument count gives null, which the parser replaces with an empty string.
			default : {
				return null;
			}
			} // end of switch
		} catch (Exception ex) {
			Log.warn(logger, getClass(), "Cannot evaluate date pattern key: " + key, ex);
		}
		return null;
	}

	/**
	 * input(xpath)
	 * 
	 * @param key
	 * @return
	 */
	protected String callVariableXpathNodeTextContent(String key) {
		// For input(/a/b) the XPath is "/a/b".
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}

		// A missing variable or session throws here, and callFunction logs the exception and turns
		// it into null.
		VariableInstance variableInstance = (VariableInstance)map.get(V_Variable);
		if (variableInstance == null) {
			throw new NullPointerException("Variable is null.");
		}

		Session session = (Session)map.get(V_Session);
		if (session == null) {
			throw new NullPointerException("Session is null.");
		}
		// Any evaluation failure, including "Node not found", is swallowed here and the method
		// returns null.
		try {
			Node node = variableInstance.evaluateNode(session, value);
			if (node == null) {
				throw new NullPointerException("Node not found.");
			}
			return node.getTextContent();
		} catch (Exception ex) {
			// ignore..
		}
		return null;
	}

	/**
	 * sessiondata(key)
	 * 
	 * @param key
	 * @return
	 */
	protected String callSessionData(String key) {
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}

		Session session = (Session)map.get(V_Session);
		// Unlike input, a missing session gives null instead of an exception.
		if (session == null) {
			return null;
		}
		return (String) session.getUserDefinedAttribute(value);
	}

	/**
	 * interfaceMeta(key) <br/>
	 * interfaceMeta(declared key, value) <br/>
	 * 
	 * @param key
	 * @return
	 */
	protected String callInterfaceMeta(String key) {
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}

		Session session = (Session)map.get(V_Session);
		if (session == null) {
			return null;
		}

		// The interface meta is stored on the session under the attribute name
		// System.InterfaceMeta.
		InterfaceMeta ifMeta = (InterfaceMeta)session.getAttribute("System.InterfaceMeta");
		if (ifMeta == null) {
			return null;
		}

		// One argument looks up a declared key with getMetaValue. Two arguments look up a related
		// value with getRelatedMetaValue.
		String[] args = value.split(",");
		switch (args.length) {
		case 1 : {
			return ifMeta.getMetaValue(args[0]);
		} 
		case 2 : {
			return ifMeta.getRelatedMetaValue(args[0], args[1]);
		} 
		default : {
			return null;
		} 
		} // end of switch
	}

	/**
	 * metaData(key) <br/>
	 * 
	 * @param key
	 * @return
	 */
	protected String callMetaData(String key) {
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}

		// Needs no session: the argument is looked up in the global Metadata store.
		return Metadata.getValue(value);
	}


	/**
	 * <code>sessionproperty(piid)</code> 	<br/>
	 * <code>sessionproperty(siid)</code> 	<br/>
	 * <code>sessionproperty(propertyName)</code> 	<br/>
	 * 
	 * @param key
	 * @return
	 */
	protected String callSessionProperty(String key) {
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}
		Session session = (Session)map.get(V_Session);
		if (session == null) {
			return null;
		}
		// Case is ignored, and both piid and siid give the service instance ID.
		if ("piid".equalsIgnoreCase(value) || "siid".equalsIgnoreCase(value)) {
			return session.getServiceInstanceID();
		} else {
			return (String) session.getAttribute(value);
		}
	}

	/**
	 * parse string to Round Brackets <br/>
	 * @param s
	 * @return 
	 */
	protected String parseRoundBrackets(String s) {
		if (s == null) {
			return null;
		}
		// The '(' must sit at index 2 or later, so the name has at least two characters, and ')'
		// must be the last character. Example: "date(yyyyMMdd)" gives "yyyyMMdd", while "date(x) "
		// with a trailing space gives null.
		if (s.length() > 2 && s.indexOf('(') > 1 && s.lastIndexOf(')') == s.length() -1 ) {
			return s.substring(s.indexOf('(') + 1, s.lastIndexOf(')'));
		} 
		return null;
	}


}
