/*
 * Stand-in for the engine core's SOAP 1.1 "Envelope" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.soap;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Envelope extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";

    public Envelope() {
        super(NS_URI, "Envelope");
        setPrefix("soap");
    }

    /** Replaces the Header child, or adds it. */
    public void setHeader(Header header) {
        setChildElementExtensible(header);
    }
}
