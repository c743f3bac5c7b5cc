/*
 * Stand-in for the engine core's WS-Coordination "Register" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.coor;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Register extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://docs.oasis-open.org/ws-tx/wscoor/2006/06";

    public Register() {
        super(NS_URI, "Register");
        setPrefix("wscoor");
    }
}
