/*
 * Stand-in for the engine core's WSDL 1.1 "binding" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

public class Binding extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public Binding() {
        super("binding");
    }
}
