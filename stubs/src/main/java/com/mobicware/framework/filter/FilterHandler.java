package com.mobicware.framework.filter;

import com.mobicware.framework.connection.Connection;

// Stand-in for the engine's filter handler contract (not served by any registry).
public interface FilterHandler {

    void setPreFilterChain(FilterChain preFilterChain);

    void setPostFilterChain(FilterChain postFilterChain);

    void doPreFilter(Connection connection);

    void doPostFilter(Connection connection);
}
