/*
 * Stand-in for the engine core's WS-AtomicTransaction "Prepared" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.at;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Prepared extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";

    public Prepared() {
        super(NS_URI, "Prepared");
        setPrefix("wsat");
    }
}
