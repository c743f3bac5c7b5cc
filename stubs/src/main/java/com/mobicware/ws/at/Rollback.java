/*
 * Stand-in for the engine core's WS-AtomicTransaction "Rollback" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.at;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Rollback extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";

    public Rollback() {
        super(NS_URI, "Rollback");
        setPrefix("wsat");
    }
}
