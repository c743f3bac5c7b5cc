/*
 * Stand-in for the engine core's XML Encryption "EncryptedData" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class EncryptedData extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public EncryptedData() {
        super(Namespaces.XENC_NS, "EncryptedData");
        setPrefix("xenc");
    }

    public EncryptionMethod getEncryptionMethod() {
        return getChildElementExtensible(EncryptionMethod.class);
    }

    public CipherData getCipherData() {
        return getChildElementExtensible(CipherData.class);
    }
}
