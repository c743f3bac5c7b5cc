/*
 * Extends a DOM-backed configuration class with ways to load it from an XML file, deep-copy it,
 * and turn property elements into java.util.Properties or single values. readDomConfig resolves a
 * name under the webapp configuration directory and parses that file through the File constructor.
 * The static helpers scan only the direct child elements of the given element, match element names
 * by suffix, and substitute values through MegawareConstant.getValue.
 */
package com.lorsalio.megaengine.util.config;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.mobicware.core.xml.util.XmlTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DomConfig extends com.mobicware.core.util.config.DomConfig {
    public DomConfig() {
        super();
    }

    public DomConfig(Document targetDocument) {
        super(targetDocument);
    }

    public DomConfig(Element targetElement) {
        super(targetElement);
    }

    public DomConfig(File file) throws FileNotFoundException,
            SAXException, IOException, ParserConfigurationException {

        // Parses the file into a Document and passes it to the Document constructor, so a missing
        // file or malformed XML surfaces as one of the declared exceptions.
        this(XmlTool.parse(new FileInputStream(file), false, false, true));
    }

    @Override
    public DomConfig cloneDomConfig() {
        // Clones deeply, so edits to the copy never reach the original tree. When there is no
        // node, or the node is neither a Document nor an Element, an empty DomConfig is returned.
        if (targetNode != null) {
            if (targetNode instanceof Document) {
                return new DomConfig((Document) targetNode.cloneNode(true));
            } else if (targetNode instanceof Element) {
                return new DomConfig((Element) targetNode.cloneNode(true));
            }
        }
        return new DomConfig();
    }

    public static DomConfig readDomConfig(String name) throws Exception {
        String configHome = MegawareConstant.getWebappConfig();
        // For example, a config home of /opt/cfg and a name of a.xml give /opt/cfg/a.xml on Unix.
        String configPath = configHome + File.separator + name;

        return new DomConfig(new File(configPath));
    }

    public static Properties getElementToProperties(Element element) {
        Node node = element.getFirstChild();
        Properties prop = new Properties();
        for (; node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element nodeE = (Element) node;
            // "properties" does not end with "property", so a nested block reaches the inner check
            // and is converted recursively. The result is stored under its name attribute as a
            // Properties value rather than a String.
            if (!nodeE.getNodeName().endsWith("property")) {
                if (nodeE.getNodeName().endsWith("properties")) {
                    Properties chidPropperties = getElementToProperties(nodeE);
                    String name = nodeE.getAttribute("name");
                    prop.put(name, chidPropperties);
                }
                continue;
            }
            String name = nodeE.getAttribute("name");
            String value = nodeE.getAttribute("value");
            String replacedValue = MegawareConstant.getValue(value);
            if (replacedValue != null) {
                value = replacedValue;
            }

            if ((name != null) && (value != null)) {
                prop.put(name, value);
            }
        }

        return prop;
    }

    public String getProperty(Element element, String name, String defaultValue) {
        try {
            // defaultValue is returned only when the lookup throws. When no child matches, the
            // null from getProperty is returned as it is.
            return getProperty(element, name);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static String getProperty(Element element, String propName) {
        for (Node node = element.getFirstChild(); node != null; node = node
                .getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element nodeE = (Element) node;
            if (nodeE.getNodeName().endsWith("property")) {
                String name = nodeE.getAttribute("name");
                // The name match ignores case, so name="Port" answers a lookup of "port", and the
                // first matching child wins.
                if (propName.equalsIgnoreCase(name) == true) {
                    return nodeE.getAttribute("value");
                }
            }
        }

        return null;
    }
}
