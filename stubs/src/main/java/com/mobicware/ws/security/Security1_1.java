/*
 * Stand-in for the engine core's WS-Security 1.1 "Security" header element (not served by any
 * registry), bound to its namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

public class Security1_1 extends Security {

    private static final long serialVersionUID = 1L;

    public Security1_1() {
        setNamespaceURI(Namespaces.WSSE11_NS);
    }
}
