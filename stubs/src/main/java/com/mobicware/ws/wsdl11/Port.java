/*
 * Stand-in for the engine core's WSDL 1.1 "port" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

import com.mobicware.core.xom.extensible.ElementExtensible;

public class Port extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public Port() {
        super("port");
    }

    /** The transport address element (soap:address, http:address, ...) of this port. */
    public ElementExtensible getAddress() {
        return getChildElementExtensible("address");
    }
}
