/*
 * Reads a charset from a Content-Type value, maps a content type to a short format label, and
 * takes a URI's last path segment as an operation name.
 */
package com.lorsalio.megaengine.util.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class HttpUtil {
    /**
     * Case-insensitive; spaces and one quote may follow charset=, and the capture stops at
     * whitespace, a semicolon or a quote, so Charset="utf-8" yields UTF-8.
     */
    private static final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");

    public static String getCharsetFromContentType(String contentType) {
        if (contentType == null)
            return null;
        Matcher m = charsetPattern.matcher(contentType);
        if (m.find())
            return m.group(1).trim().toUpperCase();
        return null;
    }

    public static String getContentType(String str, String defaultContentType) {
        String contentType = getContentType(str);
        if (contentType != null && !contentType.equals("")) {
            return contentType;
        }
        return defaultContentType;
    }

    public static String getContentType(String str) {
        // Case-sensitive substring tests in this order, so xml wins: text/xml gives xml,
        // multipart/form-data gives form. str must not be null.
        if (str.contains("text/xml") || str.contains("application/soap+xml") || str.contains("xml")) {
            return "xml";
        } else if (str.contains("application/x-www-form-urlencoded") || str.contains("form")) {
            return "form";
        } else if (str.contains("application/json") || str.contains("json")) {
            return "json";
        } else if (str.contains("text/plain") || str.contains("text")) {
            return "text";
        }
        return null;
    }

    /**
     * uri에서 실행명 추출
     */
    public static String findOperationNameByUrl(String uri) {
        // Empty segments are dropped, so /api/v1/getUser?id=3 gives getUser and / gives an empty
        // string.
        String[] _temp = StringUtils.split(uri, "?");
        String[] operationName = StringUtils.split(_temp[0], "/");
        if (operationName.length == 0) {
            return "";
        }
        return operationName[operationName.length - 1];
    }
}
