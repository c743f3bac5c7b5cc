/*
 * Stand-in for SAP JCo's DestinationDataEventListener (com.sap.conn.jco.ext): what a
 * DestinationDataProvider tells when a destination's properties are deleted or changed.
 */
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {

    void deleted(String destinationName);

    void updated(String destinationName);
}
