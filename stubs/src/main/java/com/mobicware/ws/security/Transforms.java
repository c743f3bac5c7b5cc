/*
 * Stand-in for the engine core's XML Encryption "Transforms" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Transforms extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Transforms() {
        super(Namespaces.XENC_NS, "Transforms");
        setPrefix("xenc");
    }
}
