/*
 * Stand-in for the engine core's DOM configuration holder (not served by any registry):
 * keeps a document or element and answers XPath queries on it with JAXP.
 */
package com.mobicware.core.util.config;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomConfig {

    protected Node targetNode;

    public DomConfig() {
    }

    public DomConfig(Document targetDocument) {
        this.targetNode = targetDocument;
    }

    public DomConfig(Element targetElement) {
        this.targetNode = targetElement;
    }

    public Node getTargetNode() {
        return targetNode;
    }

    /** Evaluates xpath on the held node; an invalid expression raises IllegalArgumentException. */
    public Object getProperty(String xpath, QName returnType) {
        if (targetNode == null) {
            return null;
        }
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, targetNode, returnType);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("XPath error: " + xpath, e);
        }
    }

    /** The value of the first direct "...property" child whose name matches (ignoring case), or null. */
    public static String getProperty(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().endsWith("property")) {
                Element property = (Element) node;
                if (name.equalsIgnoreCase(property.getAttribute("name"))) {
                    return property.getAttribute("value");
                }
            }
        }
        return null;
    }

    public DomConfig cloneDomConfig() {
        if (targetNode instanceof Document) {
            return new DomConfig((Document) targetNode.cloneNode(true));
        } else if (targetNode instanceof Element) {
            return new DomConfig((Element) targetNode.cloneNode(true));
        }
        return new DomConfig();
    }
}
