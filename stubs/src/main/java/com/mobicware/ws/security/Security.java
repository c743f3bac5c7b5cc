/*
 * Stand-in for the engine core's WS-Security "Security" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class Security extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Security() {
        super(Namespaces.WSSE_NS, "Security");
        setPrefix("wsse");
    }

    public BinarySecurityToken getBinarySecurityTokenElement() {
        return getChildElementExtensible(BinarySecurityToken.class);
    }

    public EncryptedKey getEncryptedKeyElement() {
        return getChildElementExtensible(EncryptedKey.class);
    }

    public Timestamp getTimestampElement() {
        return getChildElementExtensible(Timestamp.class);
    }
}
