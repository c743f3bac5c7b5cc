/*
 * Stand-in for SAP JCo's JCoDestinationManager (com.sap.conn.jco): finds a destination by name
 * from the properties of the DestinationDataProvider registered in Environment.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JCoDestinationManager {

    private static final Map<String, JCoDestination> destinations = new HashMap<String, JCoDestination>();

    /**
     * The properties are read from the provider on every call; a destination is kept only while
     * the provider returns the same Properties for its name.
     */
    public static JCoDestination getDestination(String destinationName) throws JCoException {
        DestinationDataProvider provider = Environment.getDestinationDataProvider();
        if (provider == null) {
            throw new JCoException("No DestinationDataProvider registered, destination [" + destinationName + "]");
        }
        Properties properties;
        try {
            properties = provider.getDestinationProperties(destinationName);
        } catch (RuntimeException e) {
            throw new JCoException("Destination [" + destinationName + "] properties error: " + e.getMessage(), e);
        }
        if (properties == null) {
            throw new JCoException("Destination [" + destinationName + "] does not exist");
        }
        synchronized (destinations) {
            JCoDestination destination = destinations.get(destinationName);
            if (destination == null || destination.properties != properties) {
                destination = new JCoDestination(destinationName, properties);
                destinations.put(destinationName, destination);
            }
            return destination;
        }
    }
}
