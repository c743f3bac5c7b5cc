/*
 * Stand-in for the engine core's XML Signature "KeyInfo" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class KeyInfo extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public KeyInfo() {
        super(Namespaces.DS_NS, "KeyInfo");
        setPrefix("ds");
    }

    public SecurityTokenReference getSecurityTokenReference() {
        return getChildElementExtensible(SecurityTokenReference.class);
    }
}
