/*
 * Stand-in for the engine core's XML Signature "DigestMethod" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class DigestMethod extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public DigestMethod() {
        super(Namespaces.DS_NS, "DigestMethod");
        setPrefix("ds");
    }
}
