/*
 * Stand-in for the engine core's XML Signature "SignedInfo" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class SignedInfo extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public SignedInfo() {
        super(Namespaces.DS_NS, "SignedInfo");
        setPrefix("ds");
    }
}
