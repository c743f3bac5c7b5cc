/*
 * Stand-in for the engine core's WSDL 1.1 "types" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

public class Types extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public Types() {
        super("types");
    }
}
