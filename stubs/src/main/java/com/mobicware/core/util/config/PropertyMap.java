/*
 * Stand-in for the engine core's property map (not served by any registry):
 * name/value pairs read from the "property" child elements of a configuration node.
 */
package com.mobicware.core.util.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyMap {

    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public Iterator<String> names() {
        return new ArrayList<String>(properties.keySet()).iterator();
    }

    /** Reads the direct child elements whose names end in "property" (name and value attributes). */
    public void setProperty(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().endsWith("property")) {
                Element element = (Element) child;
                setProperty(element.getAttribute("name"), element.getAttribute("value"));
            }
        }
    }

    /** One map per element node of the list, in document order; null when there is none. */
    public static PropertyMap[] buildPropertyMap(NodeList nodes) {
        List<PropertyMap> maps = new ArrayList<PropertyMap>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                PropertyMap map = new PropertyMap();
                map.setProperty(node);
                maps.add(map);
            }
        }
        return maps.isEmpty() ? null : maps.toArray(new PropertyMap[maps.size()]);
    }
}
