/*
 * Stand-in for the engine core's XML Schema "schema" element (not served by any registry):
 * an XSD read into elements, with its element declarations.
 */
package com.mobicware.xml.schema;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class Schema extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    public Schema() {
        super(XSD_NS, "schema");
        setPrefix("xs");
    }

    /** The top-level element declarations. */
    public Element[] getElements() {
        return getChildElementExtensibles(Element.class);
    }

    /** The first element declaration with this name, top level first, then nested ones in document order. */
    public Element findElement(String name) {
        for (Element element : getElements()) {
            if (name.equals(element.getAttribute("name"))) {
                return element;
            }
        }
        return find(this, name);
    }

    static Element find(ElementExtensible parent, String name) {
        for (ElementExtensible child : parent.getChildElementExtensibles()) {
            if (child instanceof Element && name.equals(child.getAttribute("name"))) {
                return (Element) child;
            }
            Element found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
