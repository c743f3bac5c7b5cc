/*
 * Stand-in for the engine core's WS-Security utility "Timestamp" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.security;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Timestamp extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public Timestamp() {
        super(Namespaces.WSU_NS, "Timestamp");
        setPrefix("wsu");
    }

    public String getChildCreated() {
        return getChildText("Created");
    }

    public String getChildExpires() {
        return getChildText("Expires");
    }
}
