/*
 * Stand-in for the engine core's XML Encryption "CipherValue" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class CipherValue extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public CipherValue() {
        super(Namespaces.XENC_NS, "CipherValue");
        setPrefix("xenc");
    }
}
