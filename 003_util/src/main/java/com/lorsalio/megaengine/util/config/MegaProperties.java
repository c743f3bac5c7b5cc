/*
 * Adds typed getters to java.util.Properties that return the caller's default, instead of
 * throwing, when a key is absent or its text does not parse. A table can also be filled from the
 * attributes of a DOM element.
 */
package com.lorsalio.megaengine.util.config;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MegaProperties extends Properties {

    private static final long serialVersionUID = -972214287614666322L;

    public MegaProperties() {
        super();
    }

    public MegaProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * Copies each attribute's name and value into the table; no defaults table is set.
     */
    public MegaProperties(Element attrElements) {
        NamedNodeMap attributes = attrElements.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);
            put(node.getNodeName(), node.getNodeValue());
        }
    }

    public int getIntProperty(String name, int defaultValue) {
        // containsKey looks only at this table, not at the defaults passed to the constructor, so
        // a key present only in the defaults yields defaultValue.
        if (!containsKey(name)) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(getProperty(name));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        if (!containsKey(name)) {
            return defaultValue;
        }

        try {
            // parseBoolean never throws: "true" in any letter case gives true, and any other text,
            // such as "yes", gives false rather than defaultValue.
            return Boolean.parseBoolean(getProperty(name));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public long getLongProperty(String name, long defaultValue) {
        if (!containsKey(name)) {
            return defaultValue;
        }

        try {
            return Long.parseLong(getProperty(name));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public double getDoubleProperty(String name, double defaultValue) {
        if (!containsKey(name)) {
            return defaultValue;
        }

        try {
            return Double.parseDouble(getProperty(name));
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
