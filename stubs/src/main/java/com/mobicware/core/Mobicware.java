/*
 * Stand-in for the engine core's product constants (not served by any registry):
 * the namespace of the engine's own XML elements.
 */
package com.mobicware.core;

public class Mobicware {

    static final String NAMESPACE_URI = "urn:mobicware:core";

    public static String getNamespaceURI() {
        return NAMESPACE_URI;
    }
}
