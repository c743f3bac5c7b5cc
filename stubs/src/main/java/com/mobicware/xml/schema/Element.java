/*
 * Stand-in for the engine core's XML Schema "element" declaration (not served by any registry).
 */
package com.mobicware.xml.schema;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Element extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Element() {
        super(Schema.XSD_NS, "element");
        setPrefix("xs");
    }
}
