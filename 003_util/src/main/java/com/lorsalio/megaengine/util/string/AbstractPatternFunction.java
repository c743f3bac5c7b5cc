/*
 * Evaluates function keys of the form name(arguments) against context objects held in the
 * inherited map. It supports the current time formatted after an optional calendar offset, the
 * text of an XPath node in a variable, and session data or attributes. Every method first takes
 * the text between the round brackets with parseRoundBrackets. The session and variable lookups
 * need those objects put into the map under V_Session and V_Variable beforehand; otherwise they
 * return null or throw NullPointerException.
 */
package com.lorsalio.megaengine.util.string;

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

	private static final String DEFAULT_DATEFORMAT = "yyyyMMddHHmmssSSS";
	
	protected String callDate(String functionCalling){
		Object result = null;
		try {
			
			// Reduces "date(yyyyMMdd)" to "yyyyMMdd"; a key without a trailing bracketed argument
			// gives null, which falls back to the default pattern below.
			functionCalling = parseRoundBrackets(functionCalling);

			if( functionCalling == null ){
				return DateUtil.getDateFormat(DEFAULT_DATEFORMAT);
			}
			
			// Arguments are split on commas and trimmed, so "yyyyMMdd, MONTH, 1" gives three:
			// format, calendar field and amount.
			String[] args = functionCalling.split(",");

			switch (args.length) {
				case 1:
					String format = args[0].trim();
					//date format
					Calendar cal = GregorianCalendar.getInstance();
					result = DateUtil.getDateFormat(cal.getTimeInMillis(), format);
					break;
					
				case 2:
					String fieldName = args[0].trim();
					//amount
					String amount = args[1].trim();
					//calendar add
					
					int fieldType = CalendarUtil.getCalendarField(fieldName);
					int addAmount = CalendarUtil.getCalendarAmount(amount);
					cal = GregorianCalendar.getInstance();
					cal.add(fieldType, addAmount);
					// With no format given, the shifted time uses the default pattern, e.g.
					// date(DATE,-1).
					result = DateUtil.getDateFormat(cal.getTimeInMillis(), DEFAULT_DATEFORMAT);
					break;
					
				case 3:
					//date format
					String dateFormat = args[0].trim();
					//calendar
					String calendarFieldName = args[1].trim();   
					//amount
					String amountText = args[2].trim();
					
					int calendarField = CalendarUtil.getCalendarField(calendarFieldName);
					int calendarAmount = CalendarUtil.getCalendarAmount(amountText);
					cal = GregorianCalendar.getInstance();
					cal.add(calendarField, calendarAmount);
					result = DateUtil.getDateFormat(cal.getTimeInMillis(), dateFormat);
					break;
				// Four or more arguments return null directly, without logging.
				default:
					return null;
			}

		} catch (Exception e ) {
			// Any failure, including an unknown field name or a bad format, is logged and yields null.
			Log.warn(logger, getClass(), "Cannot evaluate date pattern key: " + functionCalling, e);
			result = null;
		} 
		return result != null ? (String)result : null;	
	}
	
	protected String callVariableXpathNodeTextContent(String functionCalling){
		String xpath = parseRoundBrackets(functionCalling);
		// Missing brackets, variable or session throw instead of returning null.
		if( xpath == null ) throw new NullPointerException("RoundBrackets value is null.");
		
		VariableInstance va = (VariableInstance)(map.get(V_Variable));
		
		if( va == null ) throw new NullPointerException("Variable is null.");
		
		Session session = (Session)map.get(V_Session);
		if( session == null ) throw new NullPointerException("Session is null.");
		
		try{
			Node node = va.evaluateNode(session, xpath);
			if( node == null ) throw new NullPointerException("Node not found.");
	    	return node.getTextContent();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * call Session Data. <br/>
	 * sessionData를 가져온다.
	 * @param functionCalling parameters
	 * @return session data
	 */
	protected String callSessionData(String functionCalling){
		functionCalling = parseRoundBrackets(functionCalling);

		if( functionCalling == null ) throw new NullPointerException("RoundBrackets value is null.");
		
		Session session = (Session)map.get(V_Session);
		// Unlike missing brackets, which throw, a missing session simply yields null.
		if( session == null )  return null;
		return (String)session.getUserDefinedAttribute(functionCalling);
	}


	/**
	 * call Session Property.<br/>
	 * piid or siid returns the service instance id, any other name the session attribute.
	 * 
	 * @param functionCalling function with the property name in round brackets
	 * @return session property
	 */
	protected String callSessionProperty(String functionCalling){
		functionCalling = parseRoundBrackets(functionCalling);

		if( functionCalling == null ) throw new NullPointerException("RoundBrackets value is null.");
		
		Session session = (Session)map.get(V_Session);
		if( session == null )  return null;
		
		// Matched case-insensitively, so "PIID" also returns the service instance id rather than
		// an attribute.
		if( "piid".equalsIgnoreCase(functionCalling) || "siid".equalsIgnoreCase(functionCalling) ){
			return session.getServiceInstanceID();
		}
		
		return (String)session.getAttribute(functionCalling);
	}

	/**
	 * 소괄호안의 내용을 추출한다.
	 * @param value extract roundBracket in value.
	 * @return roundBracket. if value not contain round brackets return null
	 */
	protected String parseRoundBrackets(String value){
		if( value == null ) return null;
		// The first '(' must sit at index 2 or later and the last character must be ')'; the
		// result runs from after the first '(' to the last ')', so "date(a(b))" gives "a(b)",
		// while "x(1)" and "date(x" give null.
		if( value.length() > 2 
				&& value.indexOf('(') > 1 
				&& value.lastIndexOf(')') == value.length() -1  ){
			return value.substring(value.indexOf('(') + 1, value.lastIndexOf(')'));	
		}
		return null;
	}

}
