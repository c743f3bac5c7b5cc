package com.lorsalio.megaengine.util.string;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Abstract String Pattern Paser.<br/>
 * Base Interface: getRegularExpression, callFunction, parseKeys
 */
public abstract class AbstractStringPatternPaser extends AbstractPatternFunction{

	private static final Logger logger = LoggerFactory.getLogger(AbstractStringPatternPaser.class);
	/**
	 * ${}<br/>
	 * 정적 변수를 호출 하기 위한 prefix.
	 */
	protected static final String PREFIX_V = "{";
	/**
	 * ${}<br/>
	 * 정적 변수를 호출 하기 위한 suffix.
	 */
	protected static final String SUFFIX_V = "}";
	
	/**
	 * ${프리픽스 + 내용 + 서픽스}<br/>
	 */
	protected static final String VAR_TOKEN = "$" + PREFIX_V;
	
	/**
	 * function 내용을 감싸기 위함.
	 */
	protected static final String PREFIX_F = "(";
	
	/**
	 * function 내용을 감싸기 위함.
	 */
	protected static final String SUFFIX_F = ")";
	
	protected static final String ESCAPE = "\\";
	protected static final String ESCAPE_REPLACEMENT1 = "\\";
	protected static final String ESCAPE_REPLACEMENT2 = "\\\\";
	
	public void put(String key, Object value){
		map.put(key, value);
	}
	
	/**
	 * Builds a regex that matches the literal ${key}. e.g. "123" gives [$]\{123\} and
	 * "date(yyyyMMdd)" gives [$]\{date\(yyyyMMdd\)\}.
	 */
	protected String getRegularExpression(String key) {
		String suffix = null;
		// Same test as parseRoundBrackets, so function is never null inside this branch.
		if( key.length() > 2 
				&& key.indexOf(PREFIX_F.charAt(0)) > 1 
				&& key.lastIndexOf(SUFFIX_F.charAt(0)) == key.length() -1  ){
			
			String head = key.substring(0, key.indexOf(PREFIX_F));
			String function = parseRoundBrackets(key);
			
			// The function argument is quoted whole; the head goes into the pattern as written.
			suffix = head + ESCAPE_REPLACEMENT1 + PREFIX_F + Pattern.quote(function) + ESCAPE_REPLACEMENT1 + SUFFIX_F;
			
			suffix = ESCAPE_REPLACEMENT1 + PREFIX_V + suffix + ESCAPE_REPLACEMENT1 + SUFFIX_V;
		}else{
			suffix = ESCAPE_REPLACEMENT1 + PREFIX_V + Pattern.quote(key) + ESCAPE_REPLACEMENT1 + SUFFIX_V;
		}
		// A character class matches '$' literally; a bare '$' would be an end-of-input anchor.
		return "[$]" + suffix;
	}

	/**
	 * function calling.<br/>
	 * function의 파라미터 정보를 넘어 받아서 로직을 수행한다. 
	 * @param value may be roundbrackets in value.
	 * @return value
	 */
	protected String callFunction(String value){
		String result = null;
		try {
			// Names are matched by case-sensitive prefix. A key that starts with none of them
			// returns null and is removed by parse, and exceptions are logged and also give null.
			if( value.startsWith(FN_Date) ){						//3.1 date functions
				result = this.callDate(value);
				
			} else if( value.startsWith(FN_Input) ){				//3.2 invoke request xml, xpath expression
				result = this.callVariableXpathNodeTextContent(value);
				
			} else if( value. startsWith(FN_SessionProperty)) {				//3.4 invoke session property
				result = this.callSessionProperty(value);
						
			} else if( value.startsWith(FN_SessionData) ){	//3.3 invoke session data.
				result = this.callSessionData(value);
			}
		} catch (Exception e) {
			Log.severe(logger, this.getClass(), "Error callFunctioin. key="+value, e);
		}
		return result;
	}
	
	/**
	 * Returns the text between each "${" and the next "}", in order and with duplicates. e.g.
	 * "a${x}b${}c${y" gives ["x"].
	 */
	protected List<String> parseKeys(String value){
		List<String> result = new ArrayList<String>();
		
		while( value != null ){
			int startIndex = value.indexOf(VAR_TOKEN);
			if( startIndex < 0 ) break;
			
			value = value.substring(startIndex);
			
			int endIndex = value.indexOf(SUFFIX_V);
			String token = null;
			
			if( endIndex > VAR_TOKEN.length() ){
				token = value.substring(VAR_TOKEN.length(), endIndex);
				if( token != null && token.length() > 0) result.add(token);
			
				if( value.length() > endIndex ) {
					value = value.substring(endIndex+1);
				}else{
					value = null;
				}
			} else {
				// A "}" right after "${" is skipped past; no "}" at all ends the scan.
				if( endIndex >= VAR_TOKEN.length() && value.length() > endIndex ){
					value = value.substring(endIndex + 1);
	        	}else{
	        		value = null;
	        	}
			}	
		}
		
		return result;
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
