/*
 * Fills property maps from DOM elements. setProperty copies the name and value attributes of each
 * child element whose name ends in "property", and buildPropertyMap makes one map for each element
 * in a node list.
 */
package com.lorsalio.megaengine.util.config;

import com.lorsalio.megaengine.util.constant.MegawareConstant;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyMap extends com.mobicware.core.util.config.PropertyMap {
    public void setProperty(Node node) {
        // Reuses the parameter as the loop cursor, so after this line the node passed in is no
        // longer reachable inside the method.
        for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element nodeE = (Element) node;

            if (nodeE.getNodeName().endsWith("property")) {
                String name = nodeE.getAttribute("name");
                String value = nodeE.getAttribute("value");
                if ((name == null) || (value == null)) {
                    continue;
                }

                String replacedValue = MegawareConstant.getValue(value);
                if (replacedValue != null) {
                    value = replacedValue;
                }
                setProperty(name, value);
            }
        }
    }

    public static PropertyMap[] buildPropertyMap(NodeList filters) {
        LinkedList<PropertyMap> list = new LinkedList<PropertyMap>();
        // For a list of [elemA, text, elemB], the loop adds B, skips the text node, then puts A in
        // front, giving [A, B].
        for (int i = filters.getLength() - 1; i > -1; i--) {
            Node node = filters.item(i);

            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            PropertyMap propertyMap = new PropertyMap();
            propertyMap.setProperty(node);
            // iterating backwards, so prepend to keep document order
            list.addFirst(propertyMap);
        }

        // Returns null, not an empty array, when the list held no element nodes.
        if (list.size() == 0) {
            return null;
        }

        PropertyMap[] props = new PropertyMap[list.size()];

        props = list.toArray(props);

        return props;
    }
}
