/*
 * Connection factory that gives the container a new FepHttpServletConnection on every
 * newConnection call, so each request gets this project's request wrapper.
 */
package com.lorsalio.megaengine.framework.connection;

import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.connection.ConnectionFactory;

public class ServletConnectionFactory extends ConnectionFactory {

    /**
     * @see com.mobicware.framework.connection.ConnectionFactory#newConnection()
     */
    @Override
    public Connection newConnection() {
        return new FepHttpServletConnection();
    }

}
