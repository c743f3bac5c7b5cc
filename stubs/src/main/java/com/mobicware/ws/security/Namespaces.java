/*
 * Part of the stand-in for the engine core's WS-Security elements (not served by any registry):
 * the standard namespaces of WS-Security, XML Encryption and XML Signature.
 */
package com.mobicware.ws.security;

final class Namespaces {

    static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    static final String WSSE11_NS = "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";

    static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";

    static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
}
