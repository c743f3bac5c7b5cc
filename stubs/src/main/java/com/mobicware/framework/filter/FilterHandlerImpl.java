package com.mobicware.framework.filter;

import com.mobicware.framework.connection.Connection;

// Stand-in for the engine's filter handler (not served by any registry): runs the pre and post
// chains that were set, if any.
public class FilterHandlerImpl implements FilterHandler {

    private volatile FilterChain preFilterChain;
    private volatile FilterChain postFilterChain;

    public void setPreFilterChain(FilterChain preFilterChain) {
        this.preFilterChain = preFilterChain;
    }

    public void setPostFilterChain(FilterChain postFilterChain) {
        this.postFilterChain = postFilterChain;
    }

    public void doPreFilter(Connection connection) {
        if (preFilterChain != null) {
            preFilterChain.doFilter(connection);
        }
    }

    public void doPostFilter(Connection connection) {
        if (postFilterChain != null) {
            postFilterChain.doFilter(connection);
        }
    }
}
