package com.lorsalio.megaengine.framework.connection.context;

import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * A request view for the framework that hides the concrete servlet request type.
 */
public interface HttpRequestInterface {

    /**
     * @param paramName
     * @return
     * @see javax.servlet.http.HttpServletRequest#getParameter(String paramName)
     */
    public String getParameter(String paramName);

    /**
     * @param header
     * @return
     * @see javax.servlet.http.HttpServletRequest#getHeader(String name)
     */
    public String getHeader(String header);

    public String getMethod();

    public String getRequestURI();

    /**
     * Returned as a String, not the StringBuffer of the servlet API.
     */
    public String getRequestURL();

    public String getServletPath();

    public String getQueryString();

    /**
     * @param headerName
     * @return
     * @see javax.servlet.http.HttpServletRequest#getHeaders(String name)
     */
    public Enumeration<String> getHeaders(String headerName);

    /**
     * @return
     * @see javax.servlet.http.HttpServletRequest#getHeaderNames()
     */
    public Enumeration<String> getHeaderNames();

    /**
     * The request body stream; FepHttpServletRequest returns the servlet input stream.
     */
    public InputStream getContent();

    /**
     * Interface ID 값을 찾아낸다
     *
     * @return
     */
    public String findInterfaceId();

    /**
     * Returns the length, in bytes, of the request body and made available by the input stream, or -1 if the length is not
     * known.
     *
     * @return
     */
    public int getContentLength();

    /**
     * Returns the MIME type of the body of the request, or null if the type is not known.
     *
     * @return
     */
    public String getContentType();

    /**
     * @return
     * @see java.util.Map#size()
     */
    public int getParameterMapSize();

    /**
     * @see com.mobicware.framework.connection.servlet.HttpServletRequest#getHttpServletRequest()
     */
    public HttpServletRequest getHttpServletRequest();
}
