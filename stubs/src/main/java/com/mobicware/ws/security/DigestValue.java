/*
 * Stand-in for the engine core's XML Signature "DigestValue" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class DigestValue extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public DigestValue() {
        super(Namespaces.DS_NS, "DigestValue");
        setPrefix("ds");
    }
}
