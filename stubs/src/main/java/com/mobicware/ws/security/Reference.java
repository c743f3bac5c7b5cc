/*
 * Stand-in for the engine core's XML Signature "Reference" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Reference extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Reference() {
        super(Namespaces.DS_NS, "Reference");
        setPrefix("ds");
    }
}
