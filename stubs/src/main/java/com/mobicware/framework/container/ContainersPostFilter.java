package com.mobicware.framework.container;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.filter.Filter;

// Stand-in for the engine's default containers post-filter (not served by any registry): notes on
// the connection that it ran and logs the service path.
public class ContainersPostFilter implements Filter {

    private static final Logger logger = Logger.getLogger(ContainersPostFilter.class.getName());

    public void doFilter(Connection connection) {
        connection.setAttribute("ContainersPostFilter", Long.valueOf(System.currentTimeMillis()));
        logger.log(Level.FINE, "Post-filter " + connection.getServicePath());
    }
}
