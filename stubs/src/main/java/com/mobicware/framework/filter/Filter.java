package com.mobicware.framework.filter;

import com.mobicware.framework.connection.Connection;

// Stand-in for the engine's connection filter (not served by any registry): one step of a
// FilterChain.
public interface Filter {

    void doFilter(Connection connection);
}
