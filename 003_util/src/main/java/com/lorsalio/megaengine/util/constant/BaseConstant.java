/*
 * Keeps every constant in one static map and answers lookups from it, falling back to JVM system
 * properties. getValue(key) calls getValue(map, key), which looks the key up, decrypts an
 * ${ENC}{...} key, or fills ${name} placeholders in the key from the map, using parseKeys. The
 * typed getters wrap getValue and return their default when the value is missing or won't parse.
 */
package com.lorsalio.megaengine.util.constant;

import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public abstract class BaseConstant {

    public final static Logger logger = LoggerFactory.getLogger(MegawareConstant.class);
	public static String ROOT_LOGGER_NAME = "com.lorsalio";

    protected static Map<String, String> constantMap = new HashMap<String, String>();

    public static String getValue(String key) {
       	String findResult = getValue(constantMap, key);

       	// A system property found here is cached only when non-empty, so later lookups skip the
       	// property read.
       	if (findResult == null) {
       		findResult = System.getProperty(key);

       		if (findResult != null && findResult.length() > 0) {
       			constantMap.put(key, findResult);
       		}
       	}

       	return findResult;
    }

    public static String getValue(String key, String defalutValue) {
       	String findResult = getValue(constantMap, key);

       	if (findResult == null) {
       		findResult = System.getProperty(key);

       		if (findResult != null && findResult.length() > 0) {
       			constantMap.put(key, findResult);
       		}
       	}

       	if (findResult == null) {
       		findResult = defalutValue;
       	}

       	return findResult;
    }


    public static String getValue(Map<String, String> map, String key) {

        if(map == null) throw new NullPointerException("Map is null.");
        // An empty key comes back as itself, and a key without "${" is a plain lookup; only the
        // rest are treated as templates.
        if(key == null || key.length() == 0) return key;
        if(key.indexOf("${") < 0) return map.get(key);
        if(key.startsWith("${ENC}{") && key.lastIndexOf('}') > 0) {
			try {
				String value = key.substring(7, key.lastIndexOf('}')); // strip "${ENC}{" and trailing "}"
				return AriaCipher.decrypt(value, null);
			} catch (Exception e) {
				Log.severe(logger, MegawareConstant.class.getName(), e.getLocalizedMessage());
				return null;
			}
        }

        // The key itself is the template: "${a}/x" with a mapped to "/srv" becomes "/srv/x", and a
        // placeholder with no mapped value is left as written.
        String replacedValue = key;
        List<String>otherKeys = parseKeys(key);
        if (otherKeys != null && otherKeys.size() > 0 ) {
        	for (String otherkey : otherKeys) {
        		String value = map.get(otherkey);
        		String regex = "[$]\\{"+otherkey+"\\}";
        		if (value != null) {
        			// On Windows each backslash in the value is doubled, so "C:\d" is inserted as
        			// "C:\\d"; quoteReplacement stops backslashes and dollar signs from being read
        			// as replacement syntax.
        			if (System.getProperty("os.name") != null &&
        				System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 &&
        				value.indexOf("\\") >= 0) {
        				value = value.replaceAll("\\\\", "\\\\\\\\");
        			}
        			String _value = Matcher.quoteReplacement(value);
        			replacedValue = replacedValue.replaceAll(regex, _value);
        		}
        	}
        }

        return replacedValue;

    }

    /**
     * For "${a}/${b}" it takes "a", cuts to "/${b}", takes "b", then stops because fewer than two
     * characters follow that brace; it also stops when no closing brace follows.
     */
    private static List<String> parseKeys(String source) {
    	List<String>keys = new ArrayList<>();

    	String remainValue = source;
    	while(remainValue != null) {
    		int existIdx = remainValue.indexOf("${");
    		if (existIdx < 0) return keys;
    		int endIdx = remainValue.indexOf("}", existIdx);
    		if (existIdx+1 >= endIdx) return keys;
    		String key = remainValue.substring(existIdx+2, endIdx);
    		keys.add(key);
    		if (remainValue.length() <= endIdx +2) return keys;
    		remainValue = remainValue.substring(endIdx+1);
    	}

    	return keys;
    }

    protected static void setValue(String key, String value) {
    	String oldValue = constantMap.get(key);
    	if (oldValue != null) {
        	Log.info(logger, MegawareConstant.class.getName(), "already exist. key=" +key +", value=" +oldValue +", newValue=" +value);
    	}
    	constantMap.put(key, value);
    }

    protected static boolean getBooleanValue(String key, boolean defaultValue) {
		try {
			String findResult = getValue(key);

			if (findResult == null) {
				return defaultValue;
			} else {
				// Any text other than "true", in any case, gives false rather than the default.
				return Boolean.parseBoolean(findResult);
			}
		} catch(Exception ex) {
			return defaultValue;
		}
    }

    protected static long getLongValue(String key, long defaultValue) {
		try {
			// A missing key reaches parseLong as null, which throws, so the default is returned.
			return  Long.parseLong(getValue(key));
		} catch(Exception ex) {
			return defaultValue;
		}
    }

    protected static int getIntValue(String key, int defaultValue) {
		try {
			return Integer.parseInt(getValue(key));
		} catch(Exception ex) {
			return defaultValue;
		}
    }

}
