/*
 * Stand-in for the process runtime's variable instance (not served by any registry):
 * holds a variable's XML document and evaluates XPath on it with JAXP; $name in an
 * expression reads the session attribute of that name.
 */
package com.mobicware.process.runtime.variable;

import com.mobicware.process.session.Session;

import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VariableInstance {

    private final Document document;

    public VariableInstance(Document document) {
        this.document = document;
    }

    XPath newXPath(final Session session) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        if (session != null) {
            xpath.setXPathVariableResolver(new XPathVariableResolver() {
                public Object resolveVariable(QName name) {
                    return session.getAttribute(name.getLocalPart());
                }
            });
        }
        return xpath;
    }

    public Node evaluateNode(Session session, String expression) throws XPathExpressionException {
        if (document == null) {
            return null;
        }
        return (Node) newXPath(session).evaluate(expression, document, XPathConstants.NODE);
    }

    public String evaluateString(String expression) throws IOException {
        if (document == null) {
            return null;
        }
        try {
            return (String) newXPath(null).evaluate(expression, document, XPathConstants.STRING);
        } catch (XPathExpressionException e) {
            throw new IOException(e);
        }
    }
}
