package com.lorsalio.megaengine.util.string;

import com.mobicware.process.session.Session;

import java.util.List;
import java.util.regex.Matcher;

public class StringPatternPaser extends AbstractStringPatternPaser {

	/**
	 * parse. replaces ${key} with values put in the map, then ${function(...)} with function results.
	 * @param value text with patterns
	 * @return replaced text
	 */
	public String parse(String value){
		if( value == null ) return null;
		
		// First pass handles plain keys only; function keys are left for the second pass.
		List<String> keys = this.parseKeys(value);
		for( String key : keys ){
			/** Skip function ***/
			if( key.indexOf(PREFIX_F) >= 0 ){
				continue;
			}
			
			Object replacement = map.get(key);
			String pattern = getRegularExpression(key);
			if( replacement != null && replacement instanceof String ){
				// quoteReplacement keeps '$' and '\' in values literal. replaceAll replaces every
				// occurrence, so later repeats of a key find nothing.
				value = value.replaceAll(pattern, Matcher.quoteReplacement((String)replacement));
			}else{
				// Missing or non-String values remove the pattern.
				value = value.replaceAll(pattern, "");
			}
		}
		
		// Reparsing picks up ${...} text brought in by first-pass values, so a value may itself
		// hold a function call. Any plain key found here gets null from callFunction and is
		// removed.
		keys = this.parseKeys(value);
		for( String key : keys ){
			//3.variable functions
			String result = callFunction(key);
			String pattern = getRegularExpression(key);
			if( result != null ){
				value = value.replaceAll(pattern, Matcher.quoteReplacement(result));
			}
			else{
				value = value.replaceAll(pattern, "");
			}
		}
		
		return value;
	}
	
	@Override
	protected String callSessionProperty(String functionCalling){
		String functionParam = parseRoundBrackets(functionCalling);

		if( functionParam == null ) throw new NullPointerException("RoundBrackets value is null.");
		
		Session session = (Session)map.get(V_Session);
		if( session == null )  return null;
		
		if( "piid".equalsIgnoreCase(functionParam) || "siid".equalsIgnoreCase(functionParam) ){
			return session.getServiceInstanceID();
		}
		
		return (String)session.getAttribute(functionParam);
	}
	
	public static void main(String args[]) throws Exception{
		StringPatternPaser paser = new StringPatternPaser();
		paser.put("123", "xxx");
		// Three-argument form: format, calendar field, amount.
		System.out.println(paser.parse("${date(yyyyMMdd,date,-1)}.txt"));
	}
	
}


/*
 3.1 call Date Function
 Date format can use SimpleDateFormat pattern. e.g. yyyyMMddHHmmssSSS
 Possible to create a date each individual calendar field. e.g. YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND
 e.g. ${date(yyyyMMdd)}
 e.g. ${date(DATE,-1)}
 e.g. ${date(DAY_OF_MONTH, 1)}
 e.g. ${date(yyyyMMdd,MONTH,1)}
 
 3.2 call variable node contents (input variable)
 
 3.3 call sessionData by attribute name 
 e.g. ${sessiondata(test)}   // sessionData session.setUserDefinedAttribute("test", "xxxxxxxxx");
 
 3.4 call session property
 e.g. ${sessionproperty(transmissionID)}   // getAttribute("transmissionID")
 */
