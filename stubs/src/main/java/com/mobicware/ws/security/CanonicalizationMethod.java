/*
 * Stand-in for the engine core's XML Signature "CanonicalizationMethod" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class CanonicalizationMethod extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public CanonicalizationMethod() {
        super(Namespaces.DS_NS, "CanonicalizationMethod");
        setPrefix("ds");
    }
}
