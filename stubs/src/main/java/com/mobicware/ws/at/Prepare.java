/*
 * Stand-in for the engine core's WS-AtomicTransaction "Prepare" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.at;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Prepare extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";

    public Prepare() {
        super(NS_URI, "Prepare");
        setPrefix("wsat");
    }
}
