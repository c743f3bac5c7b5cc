/*
 * Stand-in for the engine core's WSDL 1.1 element base (not served by any registry):
 * an element in the WSDL 1.1 namespace with the "wsdl" prefix.
 */
package com.mobicware.ws.wsdl11;

import com.mobicware.core.xom.extensible.ElementExtension;

public abstract class WsdlElement extends ElementExtension {

    private static final long serialVersionUID = 1L;

    public static final String NS_URI = "http://schemas.xmlsoap.org/wsdl/";

    protected WsdlElement(String localName) {
        super(NS_URI, localName);
        setPrefix("wsdl");
    }
}
