/*
 * Stand-in for SAP JCo's JCoDestination (com.sap.conn.jco): a destination built from its logon
 * properties. The back end is reached only as far as a TCP connection to the application server
 * (jco.client.ashost, port 3300 + jco.client.sysnr).
 */
package com.sap.conn.jco;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class JCoDestination {

    private static final int CONNECT_TIMEOUT = 5000;

    final String name;
    final Properties properties;
    final AtomicInteger usedConnections = new AtomicInteger();

    JCoDestination(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Throws JCoException unless the configured application server accepts a TCP connection.
     */
    public void ping() throws JCoException {
        String host = properties.getProperty("jco.client.ashost");
        String sysnr = properties.getProperty("jco.client.sysnr");
        if (host == null || sysnr == null) {
            throw new JCoException("Destination [" + name + "] has no jco.client.ashost or jco.client.sysnr");
        }
        int port;
        try {
            port = 3300 + Integer.parseInt(sysnr.trim());
        } catch (NumberFormatException e) {
            throw new JCoException("Destination [" + name + "] invalid jco.client.sysnr [" + sysnr + "]", e);
        }
        usedConnections.incrementAndGet();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            throw new JCoException("Destination [" + name + "] connect to " + host + ":" + port + " failed: " + e.getMessage(), e);
        } finally {
            usedConnections.decrementAndGet();
        }
    }

    public JCoAttributes getAttributes() {
        return new JCoAttributes(name, properties);
    }

    /**
     * This stand-in records no throughput, so there is nothing to remove.
     */
    public void removeThroughput() {
    }

    /**
     * The repository lives on the back end, so it is reached only when the destination answers ping.
     */
    public JCoRepository getRepository() throws JCoException {
        ping();
        return new JCoRepository(name);
    }

    /** jco.destination.peak_limit, 0 when unset. */
    public int getPeakLimit() {
        String peakLimit = properties.getProperty("jco.destination.peak_limit");
        return peakLimit == null ? 0 : Integer.parseInt(peakLimit.trim());
    }

    public JCoDestinationMonitor getMonitor() {
        return new JCoDestinationMonitor(this);
    }
}
