/*
 * Stand-in for the engine core's WS-Security "KeyIdentifier" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class KeyIdentifier extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public KeyIdentifier() {
        super(Namespaces.WSSE_NS, "KeyIdentifier");
        setPrefix("wsse");
    }

    public String getEncodingType() {
        return getAttribute("EncodingType");
    }

    public String getValueType() {
        return getAttribute("ValueType");
    }
}
