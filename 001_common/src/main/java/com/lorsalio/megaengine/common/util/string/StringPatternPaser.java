/*
 * Replaces ${...} placeholders in a string in two passes. First, plain keys take their value from
 * the map or, failing that, from Metadata. Then function keys such as date(...) are replaced with
 * callFunction results, and any placeholder left unresolved becomes empty.
 */
package com.lorsalio.megaengine.common.util.string;

import com.lorsalio.megaengine.common.metadata.Metadata;
import com.mobicware.process.session.Session;

import java.util.regex.Matcher;

public class StringPatternPaser extends AbstractStringPatternPaser {

	public String parse(String s) {
		if (s == null) {
			return null;
		}
		// getValue
		for (String key :  parseKeys(s)) {
			// Keys with '(' are function calls and wait for the second pass.
			if (key.indexOf(PREFIX_F) >= 0) {
				continue;
			}
			Object valObj = map.get(key);
			if (valObj == null) {
				valObj = Metadata.getValue(key);
			}
			String regex = getRegularExpression(key);
			// A missing or non-String value removes the placeholder entirely.
			if (valObj != null && valObj instanceof String) {
				// quoteReplacement keeps '$' and '\' in the value literal.
				s = s.replaceAll(regex, Matcher.quoteReplacement((String)valObj));
			} else {
				s = s.replaceAll(regex, "");
			}
		}

		// call function
		for (String key :  parseKeys(s)) {
			String value = callFunction(key);
			String regex = getRegularExpression(key);
			if (value != null) {
				s = s.replaceAll(regex, Matcher.quoteReplacement(value));
			} else {
				s = s.replaceAll(regex, "");
			}
		}
		return s;
	}

	/**
	 * <code>sessionproperty(piid)</code> 	<br/>
	 * <code>sessionproperty(siid)</code> 	<br/>
	 * <code>sessionproperty(propertyName)</code> 	<br/>
	 * 
	 * @param key
	 * @return
	 */
	@Override
	protected String callSessionProperty(String key) {
		String value = parseRoundBrackets(key);
		if (value == null) {
			throw new NullPointerException("RoundBrackets value is null.");
		}
		Session session = (Session)map.get(V_Session);
		if (session == null) {
			return null;
		}
		if ("piid".equalsIgnoreCase(value) || "siid".equalsIgnoreCase(value)) {
			return session.getServiceInstanceID();
		} else {
			return (String) session.getAttribute(value);
		}
	}

	/**
	 * main
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		// For "${date(yyyyMMdd,date,-1)}.txt" the first pass skips the key and the second pass
		// calls callDate. "${yyyy/MM/dd}.txt" is a plain key missing from the map, so it becomes
		// ".txt" unless Metadata holds that key.
		StringPatternPaser paser = new StringPatternPaser();

		paser.put("123", "xxx");
		System.out.println( paser.parse("${date(yyyyMMdd,date,-1)}.txt") );
		System.out.println( paser.parse("${yyyy/MM/dd}.txt") );

	}
}
