/*
 * Stand-in for the engine core's XML Encryption "DataReference" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class DataReference extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public DataReference() {
        super(Namespaces.XENC_NS, "DataReference");
        setPrefix("xenc");
    }

    public String getURI() {
        return getAttribute("URI");
    }
}
