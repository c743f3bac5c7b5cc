/*
 * Adapts the servlet request attached to a connection to HttpRequestInterface, mostly by
 * forwarding each call to the javax request returned by the inherited getHttpServletRequest(). Two
 * methods add logic of their own. getRemote builds a one-line description of the client and the
 * local endpoint. findInterfaceId picks the interface ID from a request parameter or, failing
 * that, from the URI path. Instances are created by FepHttpServletConnection, which passes itself
 * as the connection.
 */
package com.lorsalio.megaengine.framework.connection;

import com.lorsalio.megaengine.framework.connection.context.AbstractHttpServletRequest;
import com.lorsalio.megaengine.util.net.NetUtil;
import com.mobicware.framework.connection.servlet.HttpServletConnection;

import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

public class FepHttpServletRequest extends AbstractHttpServletRequest {

    public FepHttpServletRequest(HttpServletConnection connection) {
        super(connection);
    }

    /**
     * "원격주소->http://로컬주소:로컬포트" 형태의 접속 문자열을 만든다.
     *
     * @return
     */
    public String getRemote() {
        String remoteAddress = getHttpServletRequest().getRemoteAddr();
        String serverScheme = "http";
        String serverLocalName = NetUtil.getLocalAddress();
        int serverLocalPort = getHttpServletRequest().getLocalPort();
        StringBuilder connectString = new StringBuilder();
        connectString.append(remoteAddress);
        connectString.append("->");
        connectString.append(serverScheme);
        connectString.append("://");
        connectString.append(serverLocalName);
        connectString.append(":");
        connectString.append(Integer.toString(serverLocalPort));
        return connectString.toString();
    }

    /**
     * @param paramName
     * @return
     * @see javax.servlet.http.HttpServletRequest#getParameter(String paramName)
     */
    @Override
    public String getParameter(String paramName) {
        return getHttpServletRequest().getParameter(paramName);
    }

    /**
     * @param header
     * @return
     * @see javax.servlet.http.HttpServletRequest#getHeader(String name)
     */
    @Override
    public String getHeader(String header) {
        return getHttpServletRequest().getHeader(header);
    }

    @Override
    public String getMethod() {
        return getHttpServletRequest().getMethod();
    }

    @Override
    public String getRequestURI() {
        return getHttpServletRequest().getRequestURI();
    }

    @Override
    public String getRequestURL() {
        // The servlet API returns the URL as a StringBuffer; it is converted so the interface can
        // expose a plain String.
        return getHttpServletRequest().getRequestURL().toString();
    }

    @Override
    public String getServletPath() {
        return getHttpServletRequest().getServletPath();
    }

    @Override
    public String getQueryString() {
        return getHttpServletRequest().getQueryString();
    }

    /**
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#getHeaders(String headerName)
     */
    @Override
    public Enumeration<String> getHeaders(String headerName) {
        return getHttpServletRequest().getHeaders(headerName);
    }

    /**
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#getHeaderNames()
     */
    @Override
    public Enumeration<String> getHeaderNames() {
        return getHttpServletRequest().getHeaderNames();
    }

    @Override
    public InputStream getContent() {
        return getHttpServletRequest().getInputStream();
    }

    /**
     * "interface" 파라미터가 없으면 요청 URI 의 마지막 경로를 Interface ID 로 사용한다.
     *
     * @return
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#findInterfaceId()
     */
    @Override
    public String findInterfaceId() {
        String contextPathValue = null;
        // A non-empty "interface" parameter wins; StringUtils.isEmpty treats both null and "" as
        // absent, so either falls through to the URI.
        contextPathValue = getParameter("interface");
        if (StringUtils.isEmpty(contextPathValue)) {
            String requestUri = getRequestURI();
            // String.split drops trailing empty strings, so "/fep/svc/ACC01" gives ["", "fep",
            // "svc", "ACC01"] and yields "ACC01", while "/fep/svc/" yields "svc"; for "/" the
            // array is empty, so the parameter value (null or "") is returned as it was.
            String[] paths = requestUri.split("/");
            if (paths != null && paths.length > 0) {
                contextPathValue = paths[paths.length - 1];
            }
        }
        return contextPathValue;
    }

    /**
     * @return
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#getContentLength()
     */
    @Override
    public int getContentLength() {
        return getHttpServletRequest().getContentLength();
    }

    /**
     * @return
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#getContentType()
     */
    @Override
    public String getContentType() {
        return getHttpServletRequest().getContentType();
    }

    /**
     * @return
     * @see com.lorsalio.megaengine.framework.connection.context.HttpRequestInterface#getParameterMapSize()
     */
    @Override
    public int getParameterMapSize() {
        // Counts distinct parameter names, not values: "a=1&a=2&b=3" gives 2.
        return getHttpServletRequest().getParameterMap().keySet().size();
    }

}
