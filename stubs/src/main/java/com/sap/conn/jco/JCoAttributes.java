/*
 * Stand-in for SAP JCo's JCoAttributes (com.sap.conn.jco): the logon attributes of a destination,
 * taken from its properties (the password is left out).
 */
package com.sap.conn.jco;

import java.util.Properties;

public class JCoAttributes {

    private final String destinationName;
    private final Properties properties;

    JCoAttributes(String destinationName, Properties properties) {
        this.destinationName = destinationName;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "destination=" + destinationName
                + ", host=" + properties.getProperty("jco.client.ashost")
                + ", sysnr=" + properties.getProperty("jco.client.sysnr")
                + ", client=" + properties.getProperty("jco.client.client")
                + ", user=" + properties.getProperty("jco.client.user")
                + ", language=" + properties.getProperty("jco.client.lang");
    }
}
