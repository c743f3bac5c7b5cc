/*
 * Stand-in for the engine core's XML Signature "Signature" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Signature extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Signature() {
        super(Namespaces.DS_NS, "Signature");
        setPrefix("ds");
    }
}
