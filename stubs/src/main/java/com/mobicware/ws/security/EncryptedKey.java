/*
 * Stand-in for the engine core's XML Encryption "EncryptedKey" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;

public class EncryptedKey extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public EncryptedKey() {
        super(Namespaces.XENC_NS, "EncryptedKey");
        setPrefix("xenc");
    }

    public EncryptionMethod getEncryptionMethod() {
        return getChildElementExtensible(EncryptionMethod.class);
    }

    public KeyInfo getKeyInfo() {
        return getChildElementExtensible(KeyInfo.class);
    }

    public CipherData getCipherData() {
        return getChildElementExtensible(CipherData.class);
    }

    public ReferenceList getReferenceList() {
        return getChildElementExtensible(ReferenceList.class);
    }
}
