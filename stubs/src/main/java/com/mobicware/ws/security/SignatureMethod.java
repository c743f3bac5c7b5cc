/*
 * Stand-in for the engine core's XML Signature "SignatureMethod" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class SignatureMethod extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public SignatureMethod() {
        super(Namespaces.DS_NS, "SignatureMethod");
        setPrefix("ds");
    }
}
