package com.mobicware.framework.connection.servlet;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequestWrapper;

// Stand-in for the engine's request side of a servlet connection (not served by any registry):
// the servlet request that the connection carries under "HttpServletRequest".
public class HttpServletRequest {

    protected final HttpServletConnection connection;

    public HttpServletRequest(HttpServletConnection connection) {
        this.connection = connection;
    }

    public HttpServletConnection getConnection() {
        return connection;
    }

    public Request getHttpServletRequest() {
        Object request = connection.getAttribute("HttpServletRequest");
        return request == null ? null : new Request((javax.servlet.http.HttpServletRequest) request);
    }

    /** The carried request, whose body stream is read without a checked exception. */
    public static class Request extends HttpServletRequestWrapper {

        public Request(javax.servlet.http.HttpServletRequest request) {
            super(request);
        }

        @Override
        public ServletInputStream getInputStream() {
            try {
                return super.getInputStream();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
