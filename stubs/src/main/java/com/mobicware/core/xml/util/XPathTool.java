/*
 * Stand-in for the engine core's XPath helper (not served by any registry):
 * evaluates XPath expressions with JAXP.
 */
package com.mobicware.core.xml.util;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class XPathTool {

    /** A STRING result that is empty because nothing matched is given as null. */
    public static Object evaluate(Object item, String expression, QName returnType) throws XPathExpressionException {
        javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
        Object result = xpath.evaluate(expression, item, returnType);
        if (XPathConstants.STRING.equals(returnType) && "".equals(result)) {
            try {
                if (xpath.evaluate(expression, item, XPathConstants.NODE) == null) {
                    return null;
                }
            } catch (XPathExpressionException notANodeExpression) {
                return result;
            }
        }
        return result;
    }

    public static boolean evaluateBoolean(InputSource inputSource, String expression) throws XPathExpressionException {
        return (Boolean) XPathFactory.newInstance().newXPath().evaluate(expression, inputSource, XPathConstants.BOOLEAN);
    }
}
