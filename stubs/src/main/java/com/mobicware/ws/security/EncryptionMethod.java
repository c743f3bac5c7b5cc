/*
 * Stand-in for the engine core's XML Encryption "EncryptionMethod" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class EncryptionMethod extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public EncryptionMethod() {
        super(Namespaces.XENC_NS, "EncryptionMethod");
        setPrefix("xenc");
    }

    public String getEncryptionAlgorithm() {
        return getAttribute("Algorithm");
    }
}
