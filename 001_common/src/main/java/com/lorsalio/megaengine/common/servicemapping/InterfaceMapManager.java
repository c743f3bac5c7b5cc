/*
 * Resolves an interface ID for a request from a shared map keyed by URL and content type joined
 * with "||". getInterfaceId reads the mapped value as the ID itself, as XML tag names, as a byte
 * offset and length, or as a JSON key, and then pulls the ID out of the request bytes.
 * getBatchInterfaceId reads three fixed XML tags instead. Both rely on the getXmlTagIfIdValue
 * overloads, which differ in what they return when the start tag is missing.
 */
package com.lorsalio.megaengine.common.servicemapping;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
*
* 인터페이스ID 매핑정보를 관리
* 
*/

public class InterfaceMapManager {
	/**
	 * Keys are url + "||" + type, both trimmed on insert; values are the raw mapping string, whose
	 * meaning depends on the type suffix.
	 */
	Map<String, String> interfaceIdRefMap = null;

	private static class Singleton{
		private static final InterfaceMapManager ifMapManager = new InterfaceMapManager();
	}
	
	private InterfaceMapManager() {
		interfaceIdRefMap = new ConcurrentHashMap<String, String>();
	}
	
	public static InterfaceMapManager getInstance() {
		return Singleton.ifMapManager;
	}
	
	/**
	 * Empty arguments are ignored, and a repeated url and type pair replaces the earlier mapping.
	 */
	public synchronized void addInterfaceMapForType(String url, String type, String refIfId) {	
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(type) || StringUtil.isEmpty(refIfId)) {
		    return;
		}
		interfaceIdRefMap.put(url.trim()+"||"+type.trim(), refIfId.trim());
	}
	
	public String getBatchInterfaceId(String reqUri, String type, byte[]reqMsg) throws Exception {
		
		if (StringUtil.isEmpty(reqUri) || StringUtil.isEmpty(type)) {
			return null;
		}

		// The tag names are fixed here, so neither the map nor reqUri affects the result beyond
		// the empty check. The three tag values are concatenated in order, and types not ending in
		// XML return null.
		String ifRefKey = "ZA_DL_INST_CD,ZA_BUSN_CD,ZA_FILE_SC_CD";

		if (type.endsWith("XML")) {
			String interfaceId = "";
			if (ifRefKey.contains(",")) {
				String[] ifRefKeys = ifRefKey.split(",");
				for (String _ifRefKey : ifRefKeys) {
					interfaceId = interfaceId + getXmlTagIfIdValue(new StringBuilder(new String(reqMsg)), "<" + _ifRefKey + ">", "</" + _ifRefKey + ">");
				}
			} else {
				interfaceId = getXmlTagIfIdValue(new String(reqMsg), "<" + ifRefKey + ">", "</" + ifRefKey + ">");
			}
			return interfaceId;
		} 
		return null;
	}
	
	
	public String getInterfaceId(String reqUri, String type, byte[]reqMsg) throws Exception {
		
		if (StringUtil.isEmpty(reqUri) || StringUtil.isEmpty(type)) {
			return null;
		}
		
		// The lookup uses reqUri and type untrimmed, so they must match the trimmed strings stored
		// by addInterfaceMapForType. With no entry for this type, the URL mapping for the same
		// reqUri is returned, or null if that is absent too.
		if (!interfaceIdRefMap.containsKey(reqUri+"||"+type)){
			return interfaceIdRefMap.get(reqUri+"||URL");
		}
		
		String ifRefKey = interfaceIdRefMap.get(reqUri+"||"+type);
		//URL 타입은 매핑된 값 자체가 인터페이스ID
		if (type.equals("URL")) { 
			return ifRefKey;  
		}

		if (type.endsWith("XML")) {
			StringBuilder interfaceId = new StringBuilder("");
			StringBuilder reqXml = new StringBuilder(new String(reqMsg));
			// Each comma-separated tag name adds its value in order, and a missing tag adds an
			// empty string. For mapping "A,B" and body "<A>12</A><B>34</B>", the ID is "1234".
			if (ifRefKey.contains(",")) {
				String[] ifRefKeys = ifRefKey.split(",");
				for (String _ifRefKey : ifRefKeys) {
					interfaceId.append(getXmlTagIfIdValue(reqXml, "<" + _ifRefKey + ">", "</" + _ifRefKey + ">"));
				}
			} else {
				interfaceId.append(getXmlTagIfIdValue(reqXml, "<" + ifRefKey + ">", "</" + ifRefKey + ">"));
			}
			return interfaceId.toString();
			
		}else if (type.endsWith("FXL")){
			//매핑값은 "시작위치,길이" 형식
			String[] fixedOffSetInfo = ifRefKey.split(",");
			if (fixedOffSetInfo.length < 2){
				return null;
			}
			int startOffset = NumberUtil.toInt(fixedOffSetInfo[0]);
			int fieldLength = NumberUtil.toInt(fixedOffSetInfo[1]);
			
			// Example: mapping "10,4" on a 20-byte message gives 14 <= 20, so the bytes from
			// offset 10 to 14 become the ID. A shorter message falls through to null.
			if (startOffset + fieldLength >= 1 && reqMsg.length >= startOffset + fieldLength){
				return new String(ByteUtils.subArray(reqMsg, startOffset, (startOffset + fieldLength)));
			}
		}else if (type.endsWith("JSON")){
			// Takes the text between the quoted key and the next comma (or the message's end),
			// trying double quotes around the key first and then single quotes.
			String findTagValue = getXmlTagIfIdValue(new String(reqMsg), "\""+ifRefKey+"\"", ",");
			if (StringUtil.isEmpty(findTagValue)) {
				findTagValue = getXmlTagIfIdValue(new String(reqMsg), "'"+ifRefKey+"'", ",");
			}
			if (StringUtil.isNotEmpty(findTagValue)) {
				// findTagValue is the trimmed text after the key, such as :"X01" from
				// {"ifId":"X01","a":1}; the quotes at indexes 1 and 5 give X01. Without a closing
				// quote, the rest from the opening quote is returned, and a value with no quote at
				// all gives null.
				if (findTagValue.indexOf("\"") > 0) {
					int startIdx = findTagValue.indexOf("\"");
					int endIdx = findTagValue.indexOf("\"", startIdx+1);
					if (startIdx < endIdx) {
						return findTagValue.substring(startIdx+1, endIdx).trim();
					}else {
						return findTagValue.substring(startIdx).trim();
					}
				}else if (findTagValue.indexOf("'") > 0) {
					int startIdx = findTagValue.indexOf("'");
					int endIdx = findTagValue.indexOf("'", startIdx+1);
					if (startIdx < endIdx) {
						return findTagValue.substring(startIdx+1, endIdx).trim();
					}else {
						return findTagValue.substring(startIdx).trim();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the start tag is not found; the StringBuilder overload returns an empty
	 * string instead. Without an end tag the value runs to the end of reqXml.
	 */
	protected String  getXmlTagIfIdValue(String reqXml,String startTagName,String endTagName){
		
		String tagContentValue = null;
		// Only the first start tag counts, and the end tag is searched from just after it, so a
		// repeated tag yields its first value.
		if (reqXml.indexOf(startTagName) >= 0){
			int beginIndex = reqXml.indexOf(startTagName);
			beginIndex += startTagName.length();
			int endIndex = reqXml.indexOf(endTagName, beginIndex);
			if (endIndex < 0) endIndex = reqXml.length();
			tagContentValue =  reqXml.substring(beginIndex, endIndex);
			if (StringUtils.isNotEmpty(tagContentValue)){
				tagContentValue = tagContentValue.trim();
			}
		}
		return tagContentValue;
	}
	
	protected String  getXmlTagIfIdValue(StringBuilder reqXml,String startTagName,String endTagName){
		
		String tagContentValue = "";
		if (reqXml.indexOf(startTagName) >= 0){
			int beginIndex = reqXml.indexOf(startTagName);
			beginIndex += startTagName.length();
			int endIndex = reqXml.indexOf(endTagName, beginIndex);
			if (endIndex < 0) endIndex = reqXml.length();
			tagContentValue =  reqXml.substring(beginIndex, endIndex);
			if (StringUtils.isNotEmpty(tagContentValue)){
				tagContentValue = tagContentValue.trim();
			}
		}
		return tagContentValue;
	}
	
	public void clear() {
		interfaceIdRefMap.clear();
	}

	public void removeInterfaceMapForType(String reqUrl, String ctType ) {
		if (StringUtil.isEmpty(reqUrl) || StringUtil.isEmpty(ctType)) {
		    return;
		}
		interfaceIdRefMap.remove(reqUrl.trim()+"||"+ctType.trim());
	}
	
}
