/*
 * Stand-in for the engine core's SOAP 1.1 "Header" element (not served by any registry),
 * bound to its standard namespace by WSXomRegister.
 */
package com.mobicware.ws.soap;

import com.mobicware.core.xom.extensible.ElementExtension;

public class Header extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";

    public Header() {
        super(NS_URI, "Header");
        setPrefix("soap");
    }
}
