/*
 * Stand-in for the engine core's general XML object model element (not served by any registry):
 * the concrete element that every typed element of this project extends.
 */
package com.mobicware.core.xom.extensible;

public class ElementExtension extends ElementExtensible {

    private static final long serialVersionUID = 1L;

    public ElementExtension() {
        super();
    }

    public ElementExtension(String localName) {
        super(localName);
    }

    public ElementExtension(String namespaceURI, String localName) {
        super(namespaceURI, localName);
    }
}
