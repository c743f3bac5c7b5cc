/*
 * Stand-in for the engine core's XML Encryption "ReferenceList" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class ReferenceList extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public ReferenceList() {
        super(Namespaces.XENC_NS, "ReferenceList");
        setPrefix("xenc");
    }
}
