/*
 * Static read and write access to the metadata key/value map held by the metadata driver. The
 * getters fall back to null or a caller default when the key is empty, the map is absent or empty,
 * or the key is missing. parsValueForMeta replaces each "${key}" in a string with its metadata
 * value, working left to right by recursion.
 */
package com.lorsalio.megaengine.common.metadata;

import com.lorsalio.megaengine.util.constant.BaseConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 메타 정보 조회 클래스
 **/
public class Metadata extends AbstractMetadata{
    
    /**
     * Null returns null and an empty string is returned as is. Otherwise the whole string and the
     * map go to BaseConstant.getValue, and the input is returned whenever that lookup gives null
     * or there is no metadata.
     */
    public static String parseValue(String value) {
        
        if(value == null){
            return null;
        }else if(value.length() == 0){
            return value;
        }else{

            Map<String,String> map = getMetadataMap();
            
            if(map == null || map.size() == 0){
                return value;
            }else{
                String s = BaseConstant.getValue(map, value);
                if(s == null){
                    s = value;
                }
                
                if(Log.isFinerEnabled(logger)){
                    Log.finer(logger, Metadata.class, "Parsed value.\n" + s);
                }
                
                return s;
            }
        }
        
    }
    
    public static Map<String, String> getMap(){
        Map<String,String> map = getMetadataMap();
        if(map == null || map.size() == 0){
        	return null;
        }else{
        	return map;
        }
    }
    
    /**
     * Returns null for an empty key, for missing metadata, or for an absent key, so null alone
     * cannot tell these cases apart.
     */
    public static String getValue(String key){
    	
    	if(key == null || key.length() == 0){
    		return null;
    	}else{
	        Map<String,String> map = getMetadataMap();
	        if(map == null || map.size() == 0){
	        	return null;
	        }else{
	            return map.get(key);
	        }
    	}
    }

    /**
     * Unlike the one-argument form, an absent key gives the caller's default instead of null.
     */
    public static String getValue(String key, String defaultValue){
        
        if(StringUtil.isEmpty(key)){
        	return defaultValue;
        }else{
            Map<String,String> map = getMetadataMap();
            if(map == null || map.size() == 0){
            	return defaultValue;
            }else{
            	if(map.containsKey(key)){
            		return map.get(key);
            	}else{
            		return defaultValue;
            	}
            }
        }
    }

    public static boolean setValue(String key,String value){
    	// An empty key or value returns false with nothing written; otherwise the pair is put
    	// straight into the map the driver returns.
    	if(StringUtil.isEmpty(key)||StringUtil.isEmpty(value)){
    		return false;
    	}else{
    		Map<String,String> map = getMetadataMap();
    		map.put(key, value);
    		
    		if(Log.isInfoEnabled(logger)){
    			Log.info(logger, Metadata.class, "MetaData Add Key["+key+"] Value ["+value +"]");
    		}
    		return true;
    	}
    }

    /**
     * Returns true only when the key was present and removed; an absent key changes nothing.
     */
    public static boolean removeMeta(String key){
    	if(StringUtil.isEmpty(key) ){
    		return false;
    	}else{
    		Map<String,String> map = getMetadataMap();
    		if(map.containsKey(key)){
    			map.remove(key);
    			if(Log.isInfoEnabled(logger)){
        			Log.info(logger, Metadata.class, "MetaData Key["+key+"] removed success !!!");
        		}
    			return true;
    		}else{
    			return false;
    		}
    		
    	}
    	
    }

    /**
     * The string is converted only when the key exists; the conversion, and its fallback, are left
     * to NumberUtil with the same default.
     */
    public static int getIntValue(String key, int defaultValue){
		
		if(key == null || key.length() == 0){
            return defaultValue;
        }else{
	        Map<String,String> map = getMetadataMap();
	        if(map == null || map.size() == 0){
                return defaultValue;
	        }else{
	        	if(map.containsKey(key)){
	        		return NumberUtil.toInt(map.get(key), defaultValue);
	        	}else{
	        		return defaultValue;
	        	}
	        }
        }
	}

	public static long getLongValue(String key, long defaultValue){
		
		if(key == null || key.length() == 0){
            return defaultValue;
        }else{
	        Map<String,String> map = getMetadataMap();
	        if(map == null || map.size() == 0){
                return defaultValue;
	        }else{
	        	if(map.containsKey(key)){
	        		return NumberUtil.toLong(map.get(key), defaultValue);
	        	}else{
	        		return defaultValue;
	        	}
	        }
        }
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so a stored "yes" or "1" gives
	 * false even when defaultValue is true; the default applies only when the key is absent.
	 */
	public static boolean getBooleanValue(String key, boolean defaultValue){
		
		if(key == null || key.length() == 0){
            return defaultValue;
        }else{
	        Map<String,String> map = getMetadataMap();
	        if(map == null || map.size() == 0){
                return defaultValue;
	        }else{
	        	if(map.containsKey(key)){
	        		return Boolean.parseBoolean(map.get(key));
	        	}else{
	        		return defaultValue;
	        	}
	        }
        }
	}
	
	/**
	 * startOffSet 이후의 ${key} 를 메타 값으로 치환한다. 이후의 변수도 재귀적으로 치환한다.
	 */
	public static String parsValueForMeta(String attrValue,int startOffSet){
		// Empty input returns "" rather than null, unlike the other lookups here.
		if(StringUtil.isEmpty(attrValue)) return "";
		int lastBracketOffset =0;
		String	varKeyName  = null;
		String	varKeyValue = null;
		String	_varKeyValue = null;
		if(attrValue.indexOf("${",startOffSet)>=0){
			try {
				// The key name runs from just after the first "${" at or after startOffSet up to
				// the next "}"; with no closing brace, the string is returned unchanged.
				lastBracketOffset = attrValue.indexOf("}", attrValue.indexOf("${",startOffSet)+2);
				if(lastBracketOffset > 0){
					varKeyName  = attrValue.substring(attrValue.indexOf("${",startOffSet)+2, lastBracketOffset);
					varKeyValue = Metadata.getValue(varKeyName);
					if(varKeyValue!=null){
						_varKeyValue= Matcher.quoteReplacement(varKeyValue);
						// The key is quoted as a literal pattern and the value is escaped with
						// quoteReplacement, so "$" or "\\" in either is not read as regex syntax.
						// replaceAll also replaces later copies of the same placeholder.
						attrValue   = attrValue.replaceAll(Pattern.quote("${"+varKeyName+"}"), _varKeyValue);
						// Moves the offset back by the placeholder's length (key plus 3) and
						// forward by the value's length, to the last inserted character. For
						// "a${x}b${y}" with x=12: "}" at 4 becomes 4-1-3+2=2, and the next "${" is
						// found at 4 in "a12b${y}".
						lastBracketOffset = lastBracketOffset - varKeyName.length() -3+varKeyValue.length();
						if(attrValue.indexOf("${",lastBracketOffset)>0){
							attrValue = parsValueForMeta(attrValue, lastBracketOffset);
						}
					}else{
						// An unknown key is left as written, and scanning resumes from its closing
						// brace so the following placeholders still get replaced.
						if(attrValue.indexOf("${",lastBracketOffset)>0){
							attrValue = parsValueForMeta(attrValue, lastBracketOffset);
						}
					}
				}
			} catch (Exception e) {
				
				// On any exception the stack trace is printed, and the string is returned as
				// substituted so far.
				e.printStackTrace();
				
			}
		}
		return attrValue;
		
	}

}
