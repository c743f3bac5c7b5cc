/*
 * Stand-in for SAP JCo's DestinationDataProvider (com.sap.conn.jco.ext), implemented by
 * 001_common's JcoDestinationDataProvider: the source of each destination's logon properties.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {

    /** Properties of the named destination, or null when the provider has no such destination. */
    Properties getDestinationProperties(String destinationName);

    boolean supportsEvents();

    void setDestinationDataEventListener(DestinationDataEventListener eventListener);
}
