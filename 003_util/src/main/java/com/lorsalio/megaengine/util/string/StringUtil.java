/*
 * Static string helpers for emptiness checks, left or right padding, stack-trace and error-message
 * text with a 4000-byte cap, masking, a plain XML tag lookup, list joining, and parsing of offset
 * lists and port ranges. The methods keep no state. Several of them accept null and return null,
 * an empty string or false. Others, such as removeBracket and toHalfSpaceChar, need a non-null
 * argument.
 */
package com.lorsalio.megaengine.util.string;

import com.lorsalio.megaengine.util.number.NumberUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	
	/**
	 * null, length(0), empty(trim) check
	 * @param s
	 * @return
	 */
	public static boolean isEmpty( String s ) {
		// A string of only spaces or control characters counts as empty, since trim strips every
		// char up to U+0020.
		return s == null || s.length() == 0 || s.trim().length() == 0;
	}
	
	/**
	 * null, length(0), empty(trim) check
	 * @param s
	 * @return
	 */
	public static boolean isNotEmpty( String s ) {
		return !isEmpty(s);
	}
	
	/**
	 * zero filling
	 * @param str
	 * @param size
	 * @return
	 */
	public static String fillZero( String str, int size )
	{
		return fill(str, size, '0', true);
	}
	
	/**
	 * space filling
	 * @param str
	 * @param size
	 * @return
	 */
	public static String fillSpace( String str, int size )
	{
		return fill(str, size, (char)32, false);
	}
	
	/**
	 * space filling
	 * @param str
	 * @param size
	 * @param charset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String fillSpace( String str, int size, String charset ) throws UnsupportedEncodingException
	{
		return fill(str, size, (char)32, false, charset);
	}
	
	/**
	 * string filling
	 * @param str
	 * @param size
	 * @param chr
	 * @param insert
	 * @return
	 */
	public static String fill( String str, int size, char chr, boolean insert )
	{
		if ( str == null ){
			str = "";
		}
		
		if ( str.length() >= size ) return str;
		
		// The pad count uses the byte length in the default charset. For example, "12" to size 5
		// with insert gives "00012". If the byte length already reaches size, zeros is zero or
		// less and nothing is added.
		int zeros = size - str.getBytes().length;
		
		StringBuffer sb = new StringBuffer( str );
		if ( insert )
		{
			for ( int i=0; i<zeros;i++ ){
				sb.insert(0, chr);
			}
		}
		else
		{
			for ( int i=0; i<zeros;i++ ){
				sb.append(chr);
			}
		}
		return sb.toString();
	}
	
	/**
	 * string filling
	 * @param str
	 * @param size
	 * @param chr
	 * @param insert
	 * @param charset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String fill( String str, int size, char chr, boolean insert, String charset ) throws UnsupportedEncodingException
	{
		if ( str == null ){
			str = "";
		}
		
		// Both the check and the pad count use bytes in the named charset. An unknown charset name
		// throws UnsupportedEncodingException.
		if ( str.getBytes(charset).length >= size ) return str;
		
		int zeros = size - str.getBytes(charset).length;
		
		StringBuffer sb = new StringBuffer( str );
		if ( insert )
		{
			for ( int i=0; i<zeros;i++ ){
				sb.insert(0, chr);
			}
		}
		else
		{
			for ( int i=0; i<zeros;i++ ){
				sb.append(chr);
			}
		}
		return sb.toString();
	}
	
	/**
	 * get string stack trace
	 * @param stackTrace
	 * @return
	 */
	public static String getStringStackTrace(StackTraceElement[] stackTrace){
		StringBuilder result = new StringBuilder();
		if(stackTrace != null){
			for(StackTraceElement stackTraceElement : stackTrace){
				result.append(stackTraceElement.toString()).append("\n");
			}			
		}
		return result.toString();
	}
	
	/**
	 * get string stack trace
	 * @param stackTrace
	 * @return
	 */
	public static String getStringStackTraceMax4000(StackTraceElement[] stackTrace){
		StringBuilder result = new StringBuilder();
		byte[] errMessage;
		if(stackTrace != null){
			for(StackTraceElement stackTraceElement : stackTrace){
				result.append(stackTraceElement.toString()).append("\n");
			}			
		}
		
		
		// Cuts to the first 4000 bytes in the default charset. A cut inside a multibyte character
		// decodes to a replacement character.
		if(result.toString().getBytes().length > 4000) {
			errMessage = ArrayUtils.subarray( result.toString().getBytes(), 0, 4000 );			
			return new String(errMessage);
		}else {
			return result.toString();
		}

	}
	
	
	
	public static String getErrorMessage(Throwable throwable){
		String sb = null;
		if (throwable != null) {
			// When the message is null, this recurses into the cause. It returns null if no
			// throwable down the chain has a message.
			if(throwable.getMessage() == null){
				if(throwable.getCause() != null){
					sb = getErrorMessage(throwable.getCause());
				}
			}else{
				sb = throwable.getMessage();
			}
			return sb;
		} else {
			return null;
		}
	}
	
	/**
	 * return over 4000bytes - substring (max 4000 bytes)
	 * @param errMsg
	 * @return
	 */
	public static String subStringErrMessage(String errMsg) {
		byte[] errMessage;

		if (errMsg == null)
			return null;

		if (errMsg.getBytes().length > 4000) {
			errMessage = ArrayUtils.subarray(errMsg.getBytes(), 0, 4000);
			return new String(errMessage);
		} else {
			return errMsg;
		}
	}
	
	/**
	 * compact error message
	 * @param errMsg
	 * @return
	 */
	public static String getCompactErrorMessage( String errMsg ) {
		if(errMsg == null)return "";
		
		// Returns the text after the last "Exception:" and the one character that follows it
		// (usually a space). A match at index 0, or no match, returns the message unchanged.
		int idx = errMsg.lastIndexOf("Exception:");
		if(idx > 0)
		{
			// For "java.io.IOException: boom", idx is 10 and the result is "boom". When idx + 11
			// reaches the end of the text, the message is returned unchanged.
			if((idx + 11 ) >= errMsg.length()) return errMsg;
			return errMsg.substring(idx + 11);
		} 
		else
			return errMsg;
	}
	
	public static boolean equalsRemvoeSpaceIgnorecase(String src, String tar){
		if(src == null || tar == null) return false;
		
		// Removes runs of spaces only, not tabs, then compares in lower case, so " A B" equals
		// "ab".
		src = src.trim().replaceAll(" +", "").toLowerCase();
		tar = tar.trim().replaceAll(" +", "").toLowerCase();
		
		return src.equals(tar);
	}
	
	public static String substring(String value, int start, int end) {
		// Null or blank values come back as they are. Otherwise an index out of range throws, as
		// in String.substring.
		if(isEmpty(value)) return value;
		
		return value.substring(start, end);
	}
	
	public static String substring(String value, int start) {
		if(isEmpty(value)) return value;

		return value.substring(start);
	}
	
	public static String trim(String value) {
		if(isEmpty(value)) return value;

		return value.trim();
	}
	
	public static String removeBracket(String msg) {
		// Acts only when "[" appears after index 0. It keeps the text after the first "[" and
		// drops the last character, so "code[abc]" becomes "abc".
		if (msg.indexOf("[")>0) { 
			msg = msg.substring(msg.indexOf("[")+1);
			msg = msg.substring(0,msg.length()-1);
		}
		return msg;
	}
	
	public static String convertMasking(String orginStr, char maskChar) {
		if(orginStr == null) return null;
		
		StringBuilder sb = new StringBuilder(orginStr.length());
		// Writes one mask character per UTF-16 unit, so "abc" with '*' gives "***".
		for(int i = 0;  i < orginStr.length(); i++) {
			sb.append(maskChar);
		}
		return sb.toString();
	}
	
	public static String getXmlTextValue(final String xmlStr, final String tagName) {

		String tagContentValue = null;

		if (isNotEmpty(xmlStr) && isNotEmpty(tagName)) {

			if (xmlStr.indexOf("<" + tagName + ">") >= 0) {
				// content starts right after "<tagName>"
				int beginIndex = xmlStr.indexOf("<" + tagName + ">") + tagName.length() + 2;
				// The closing tag is searched for only after the content start, and the first
				// opening tag is used. Null is returned when either tag is missing or the input is
				// blank.
				int endIndex = xmlStr.indexOf("</" + tagName + ">", beginIndex);
				if (endIndex > 0) {
					tagContentValue = xmlStr.substring(beginIndex, endIndex);
				}
			}
		}
		return tagContentValue;
	}
	
	public static String concateList(List<String> sysCdList, String delimeter){
		
		StringBuilder retCode = new StringBuilder();
		
		if(sysCdList != null){
			for(int i = 0; i < sysCdList.size(); i++){
				// The delimiter goes before every element except the first. A null list gives "",
				// and a null element is appended as "null".
				if(i > 0)
					retCode.append(delimeter);
				
				retCode.append(sysCdList.get(i));
			}
		}
		
		return retCode.toString();
	}
	
public static String concateList(String[] sysCdList, String delimeter){
		
		StringBuilder retCode = new StringBuilder();
		
		if(sysCdList != null){
			for(int i = 0; i < sysCdList.length; i++){
				if(i > 0)
					retCode.append(delimeter);
				
				retCode.append(sysCdList[i]);
			}
		}
		
		return retCode.toString();
	}

public static int[] getOffSetLenInfo(String offSetInfoStr){
	
	if(isEmpty(offSetInfoStr)) return null;
	
	int[] offsetInfo = null;
	// split never returns null and drops trailing empty parts, so "1,2," gives two entries.
	String[] keyInfo = offSetInfoStr.split(",");
	if(keyInfo != null){
		offsetInfo = new int[keyInfo.length];

		for(int i = 0; i < keyInfo.length; i++){
			offsetInfo[i] = NumberUtil.toInt(keyInfo[i], 0);
		}
	}
	return offsetInfo;
}

public static int[] getPortRange(final String portRange, final String delimeter) {
	
    // Each character of the delimiter counts as a separator, and empty tokens are dropped. Fewer
    // than two tokens makes the index below throw.
    String[] _portRange = StringUtils.split(portRange, delimeter);
    int startPort = NumberUtil.toInt(_portRange[0]);
    int endPort = NumberUtil.toInt(_portRange[1]);
    if(startPort > endPort) {
    	throw new IllegalArgumentException("Tcp Port["+portRange+"] Range Parsing Error !!!");
    }
    
    // The range is inclusive, with endPort - startPort + 1 entries: start 8000 and end 8003 give
    // {8000, 8001, 8002, 8003}.
    int[] ports = new int[endPort-startPort+1];
    int idx = 0;
    for(; startPort <= endPort; startPort++) {
    	ports[idx] = startPort;
    	idx++;
    }
    return ports;
}

public static String toHalfSpaceChar(String msg) {
	StringBuffer sb = new StringBuffer();
	char c = 0;
	int msgLength = msg.length();
    for(int i = 0; i < msgLength; i++) 
    {
        c = msg.charAt(i);
        // Char 12288 is U+3000, the ideographic space, and is replaced with an ASCII space. Every
        // other character is copied unchanged.
        if (c == (char)12288)
        {
            c = (char)32;
        }
        sb.append(c);
    }
    return sb.toString();
}

}
