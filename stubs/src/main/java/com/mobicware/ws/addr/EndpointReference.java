/*
 * Stand-in for the engine core's WS-Addressing "EndpointReference" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.addr;

import com.mobicware.core.xom.extensible.ElementExtension;

public class EndpointReference extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://www.w3.org/2005/08/addressing";

    public EndpointReference() {
        super(NS_URI, "EndpointReference");
        setPrefix("wsa");
    }
}
