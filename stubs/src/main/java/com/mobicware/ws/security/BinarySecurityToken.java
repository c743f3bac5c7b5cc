/*
 * Stand-in for the engine core's WS-Security "BinarySecurityToken" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class BinarySecurityToken extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public BinarySecurityToken() {
        super(Namespaces.WSSE_NS, "BinarySecurityToken");
        setPrefix("wsse");
    }

    public String getValeType() {
        return getAttribute("ValueType");
    }

    public String getEncodingType() {
        return getAttribute("EncodingType");
    }

    /** The token's content (the Base64 certificate). */
    public String getBinarySecurityToken() {
        return getText();
    }
}
