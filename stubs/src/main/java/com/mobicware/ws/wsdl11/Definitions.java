/*
 * Stand-in for the engine core's WSDL 1.1 "definitions" element (not served by any registry).
 */
package com.mobicware.ws.wsdl11;

public class Definitions extends WsdlElement {

    private static final long serialVersionUID = 1L;

    public Definitions() {
        super("definitions");
    }

    public void setTargetNamespace(String targetNamespace) {
        setAttribute("targetNamespace", targetNamespace);
    }

    public void addTypes(Types types) {
        addChildElementExtensible(types);
    }

    public void addPortType(PortType portType) {
        addChildElementExtensible(portType);
    }

    public void addService(Service service) {
        addChildElementExtensible(service);
    }

    public Service[] getServices() {
        return getChildElementExtensibles(Service.class);
    }
}
