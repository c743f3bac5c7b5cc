package com.lorsalio.megaengine.common.util.string;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * AbstractStringPatternPaser <br/>
 *  <br/>
 * replace function key <br/>
 * replace variables key<br/>
 * <br/>
 * example : <code>&#36;{date(yyyyMMdd,date,-1)}</code><br/>
 *  <br/>
 * function <br/>
 * <code>date(format, calendarField, amount)</code><br/>
 * <code>input(xpath)</code><br/>
 * <code>sessiondata(key)</code><br/>
 * <code>sessionproperty(piid)</code><br/>
 * <code>sessionproperty(siid)</code><br/>
 * <code>sessionproperty(propertyName)</code><br/>
 * <code>interfaceMeta(declared key)</code><br/>
 * <code>interfaceMeta(declared key, value)</code><br/>
 * <code>metaData(key)</code><br/>
 * <br/> 
 * ext) 
 * file             : <code>&#36;{filename}</code><br/>
 * connection  : <code>&#36;{connection}</code><br/>
 * session        : <code>&#36;{session}</code><br/>
 * variable        : <code>&#36;{variable}</code><br/>
 * other map key : <code>&#36;{map key}</code><br/>
 * <br/>
 */
public abstract class AbstractStringPatternPaser extends AbstractPatternFunction {

	private static final Logger logger = LoggerFactory.getLogger(AbstractStringPatternPaser.class);

	/**
	 * java.util.Map.put
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		// Entries put here replace ${key} directly and also supply the session and variable that
		// the functions read.
		map.put(key, value);
	}

	/**
	 * get Regular Expression ${...}
	 * 
	 * @param s
	 * @return
	 */
	protected String getRegularExpression(String s) {
		String assembledKey = null;
		// Builds a regex matching the literal "${key}". Example: "date(yyyy/MM)" becomes
		// [$]\{date\(yyyy\/MM\)\}.
		if (s.length() > 2 && s.indexOf(PREFIX_F) > 1 && s.lastIndexOf(SUFFIX_F) == s.length() -1 ) {
			String fn = s.substring(0, s.indexOf("("));
			String parseRoundBracketStr = parseRoundBrackets(s);

			// Only these characters are escaped in the argument. Any other regex metacharacter
			// keeps its regex meaning.
			for ( String escapeCharactor : ESCAPE_CHRACTORS) {
				parseRoundBracketStr = parseRoundBracketStr.replace(escapeCharactor, ESCAPE + escapeCharactor);
			}

			String assembledFunction = fn + ESCAPE + PREFIX_F + parseRoundBracketStr + ESCAPE + SUFFIX_F;
			assembledKey = ESCAPE + PREFIX_V + assembledFunction + ESCAPE + SUFFIX_V;
		} else {
			// For a plain key the braces are escaped and the key text is quoted, so it is
			// matched literally.
			assembledKey = ESCAPE + PREFIX_V + Pattern.quote(s) + ESCAPE + SUFFIX_V;
		}
		return "[$]" + assembledKey;
	}

	/**
	 * call function
	 * 
	 * @param key
	 * @return
	 */
	protected String callFunction(String key) {
		try {
			// Dispatch is by prefix and case-sensitive, so any key starting with "date" goes to
			// callDate.
			if (key.startsWith(FN_Date)) {
				return callDate(key);
			} else if (key.startsWith(FN_Input)) {
				return callVariableXpathNodeTextContent(key);
			} else if (key.startsWith(FN_SessionProperty)) {
				return callSessionProperty(key);
			} else if (key.startsWith(FN_SessionData)) {
				return callSessionData(key);
			} else if (key.startsWith(FN_InterfaceMeta)) { 
				return callInterfaceMeta(key);
			} else if (key.startsWith(FN_MetaData)) {
				return callMetaData(key);
			}
		} catch (Exception ex) {
			// Failures are logged and return null, so the caller replaces the pattern with an
			// empty string.
			Log.severe(logger, getClass(), "Error callFunctioin. key=" + key, ex);
		}
		return null;
	}

	/**
	 * parse keys
	 * 
	 * @param s
	 * @return
	 */
	protected List<String> parseKeys(String s) {
		// Collects the text between each "${" and the next "}". Example: "x${a}y${b}" gives [a,
		// b]. Nested braces cut the key short: "${a{b}}" gives "a{b". An empty "${}" is skipped,
		// and an unclosed "${" ends the scan.
		List<String> list = new ArrayList<String>();
		while (s != null) {
			int existIdx = s.indexOf(VAR_TOKEN);
			if (existIdx >= 0) {
				s = s.substring(existIdx);
			} else {
				break;
			}

			existIdx = s.indexOf(SUFFIX_V);
			if (existIdx > 2) {
				String key = s.substring(2, existIdx);
				if (key != null && key.length() > 0) {
					list.add(key);
				}
				if (s.length() > existIdx ) {
					s = s.substring(existIdx+1);
				} else {
					s = null;
				}
			} else if(existIdx >= 2 && s.length() > existIdx) {
				s = s.substring(existIdx + 1);
			} else {
				s = null;
			}
		} // end of while
		return list;
	}




	/**
	 * PREFIX_V
	 */
	protected static final String PREFIX_V = "{";

	/**
	 * SUFFIX_V
	 */
	protected static final String SUFFIX_V = "}";

	/**
	 * VAR_TOKEN
	 */
	protected static final String VAR_TOKEN = "${";

	/**
	 * PREFIX_F
	 */
	protected static final String PREFIX_F = "(";

	/**
	 * SUFFIX_F
	 */
	protected static final String SUFFIX_F = ")";

	/**
	 * ESCAPE
	 */
	protected static final String ESCAPE = "\\";

	/**
	 * ESCAPE_REPLACEMENT1
	 */
	protected static final String ESCAPE_REPLACEMENT1 = ESCAPE;
	/**
	 * ESCAPE_REPLACEMENT2
	 */
	protected static final String ESCAPE_REPLACEMENT2 = ESCAPE + ESCAPE;

	/**
	 * ESCAPE_CHRACTORS
	 */
	private static final String[] ESCAPE_CHRACTORS = new String[] { PREFIX_F, SUFFIX_F, "/", "*", "[", "]", "+", "|", "?", "$"};


}
