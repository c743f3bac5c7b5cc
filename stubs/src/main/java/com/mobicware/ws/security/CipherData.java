/*
 * Stand-in for the engine core's XML Encryption "CipherData" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class CipherData extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public CipherData() {
        super(Namespaces.XENC_NS, "CipherData");
        setPrefix("xenc");
    }

    public CipherValue getChiperValue() {
        return getChildElementExtensible(CipherValue.class);
    }

    /** The first child with this local name (CipherValue or CipherReference), or null. */
    public ElementExtensible getChild(String localName) {
        return getChildElementExtensible(localName);
    }
}
