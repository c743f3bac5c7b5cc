/*
 * Stand-in for SAP JCo's Environment (com.sap.conn.jco.ext): holds the one registered
 * DestinationDataProvider that JCoDestinationManager reads destination properties from.
 */
package com.sap.conn.jco.ext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Environment {

    private static final Logger logger = Logger.getLogger(Environment.class.getName());

    private static DestinationDataProvider destinationDataProvider;

    /**
     * Only one provider may be registered; a second registration throws IllegalStateException.
     */
    public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
        if (destinationDataProvider != null) {
            throw new IllegalStateException("DestinationDataProvider already registered: "
                    + destinationDataProvider.getClass().getName());
        }
        destinationDataProvider = provider;
        if (provider.supportsEvents()) {
            // Destinations are built from the provider's current properties on every lookup,
            // so events only need to be traced.
            provider.setDestinationDataEventListener(new DestinationDataEventListener() {
                public void deleted(String destinationName) {
                    logger.log(Level.FINE, "destination deleted: {0}", destinationName);
                }

                public void updated(String destinationName) {
                    logger.log(Level.FINE, "destination updated: {0}", destinationName);
                }
            });
        }
    }

    /** Unregisters the provider; IllegalStateException when it is not the one registered. */
    public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider provider) {
        if (provider != destinationDataProvider) {
            throw new IllegalStateException("DestinationDataProvider not registered: " + provider.getClass().getName());
        }
        destinationDataProvider = null;
    }

    /** The registered provider, or null; read by JCoDestinationManager. */
    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return destinationDataProvider;
    }
}
