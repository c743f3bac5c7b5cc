package com.mobicware.framework.container;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.Filter;

// Stand-in for the engine's default containers pre-filter (not served by any registry): notes on
// the connection that it ran and logs the service path.
public class ContainersPreFilter implements Filter {

    private static final Logger logger = Logger.getLogger(ContainersPreFilter.class.getName());

    public void doFilter(Connection connection) {
        connection.setAttribute("ContainersPreFilter", Long.valueOf(System.currentTimeMillis()));
        logger.log(Level.FINE, "Pre-filter " + connection.getServicePath());
    }
}
