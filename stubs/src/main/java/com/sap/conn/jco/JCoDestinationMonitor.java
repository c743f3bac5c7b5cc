/*
 * Stand-in for SAP JCo's JCoDestinationMonitor (com.sap.conn.jco): connection counts of a
 * destination.
 */
package com.sap.conn.jco;

public class JCoDestinationMonitor {

    private final JCoDestination destination;

    JCoDestinationMonitor(JCoDestination destination) {
        this.destination = destination;
    }

    /** Connections the destination holds open at this moment (a ping in progress). */
    public int getUsedConnectionCount() {
        return destination.usedConnections.get();
    }
}
