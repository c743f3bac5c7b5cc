package com.mobicware.framework.connection.servlet;

import com.mobicware.framework.connection.Connection;

// Stand-in for the engine's servlet connection (not served by any registry): a connection
// carrying the servlet request and response it was made for.
public class HttpServletConnection extends Connection {

    protected HttpServletRequest request;
    protected HttpServletResponse response;

    public HttpServletConnection() {
        this.request = new HttpServletRequest(this);
        this.response = new HttpServletResponse(this);
    }
}
