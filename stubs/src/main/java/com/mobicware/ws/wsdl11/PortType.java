/*
 * Stand-in for the engine core's WSDL 1.1 "portType" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

public class PortType extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public PortType() {
        super("portType");
    }
}
