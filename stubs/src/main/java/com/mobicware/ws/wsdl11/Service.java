/*
 * Stand-in for the engine core's WSDL 1.1 "service" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

public class Service extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public Service() {
        super("service");
    }

    public Port[] getPorts() {
        return getChildElementExtensibles(Port.class);
    }
}
