/*
 * Stand-in for the engine core's XML text helper (not served by any registry):
 * escapes character data so it can be written back as XML text.
 */
package com.mobicware.core.xml.util;

public class XmlUtil {

    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
