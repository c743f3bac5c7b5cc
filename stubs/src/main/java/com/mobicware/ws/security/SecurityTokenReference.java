/*
 * Stand-in for the engine core's WS-Security "SecurityTokenReference" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class SecurityTokenReference extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public SecurityTokenReference() {
        super(Namespaces.WSSE_NS, "SecurityTokenReference");
        setPrefix("wsse");
    }

    /** The URI of the Reference child, or null. */
    public String getReferenceURI() {
        for (ElementExtensible child : getChildElementExtensibles("Reference")) {
            if (child.getAttribute("URI") != null) {
                return child.getAttribute("URI");
            }
        }
        return null;
    }

    public KeyIdentifier getKeyIdentifierElement() {
        return getChildElementExtensible(KeyIdentifier.class);
    }
}
