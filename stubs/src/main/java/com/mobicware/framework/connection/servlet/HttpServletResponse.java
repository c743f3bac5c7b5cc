package com.mobicware.framework.connection.servlet;

// Stand-in for the engine's response side of a servlet connection (not served by any registry):
// the servlet response that the connection carries under "HttpServletResponse".
public class HttpServletResponse {

    protected final HttpServletConnection connection;

    public HttpServletResponse(HttpServletConnection connection) {
        this.connection = connection;
    }

    public javax.servlet.http.HttpServletResponse getHttpServletResponse() {
        return (javax.servlet.http.HttpServletResponse) connection.getAttribute("HttpServletResponse");
    }
}
