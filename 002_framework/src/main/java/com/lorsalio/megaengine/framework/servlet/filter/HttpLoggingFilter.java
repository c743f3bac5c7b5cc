/*
 * Servlet filter that logs each request in full when its logger allows FINE. At that level it
 * wraps the request in RequestWrapper, whose constructor reads the whole body and logs the request
 * line, headers and body as hex and as UTF-8 text. The wrapper then passes downstream and replays
 * the saved body. At other levels the original request passes through unchanged, and nothing is
 * buffered.
 */
package com.lorsalio.megaengine.framework.servlet.filter;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * HTTP Request를 DEBUG Logging 하기 위한 Filter
 * <p/>
 * web.xml에 아래 내용을 추가하여 적용함<br />
 * ex)<br />
 * <filter> <filter-name>httpLoggingFilter</filter-name>
 * <filter-class>com.lorsalio.megaengine.framework.servlet.filter.HttpLoggingFilter</filter-class>
 * </filter> <filter-mapping>
 * <filter-name>httpLoggingFilter</filter-name> <url-pattern>/*</url-pattern>
 * </filter-mapping>
 */

public class HttpLoggingFilter implements Filter {

    final static Logger logger = LoggerFactory
        .getLogger(HttpLoggingFilter.class);

    public HttpLoggingFilter() {}

    @Override
    public void init(FilterConfig config) {

    }

    @Override
    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
        ServletRequest wrappedRequest = request;
        // Wrapping only at FINE avoids holding every request body in memory when the log would be
        // dropped.
        if (logger.isLoggable(Level.FINE)) {
            // The cast assumes an HTTP request; any other ServletRequest fails here with
            // ClassCastException.
            wrappedRequest = new RequestWrapper((HttpServletRequest) request);
        }

        chain.doFilter(wrappedRequest, response);
    }

    @Override
    public void destroy() {

    }

    /**
     * HttpServletRequestWrapper 내에 ServletInputStream을 감트랑
     */
    public class RequestWrapper extends HttpServletRequestWrapper {

        /**
         * Read once in the constructor; every getInputStream call replays it from the start.
         */
        private byte[] body;
        private String remoteHost;
        private String method;
        private String requestURI;
        private String queryString;

        public RequestWrapper(HttpServletRequest request) {
            super(request);

            try {
                this.remoteHost = request.getRemoteHost();
                this.method = request.getMethod();
                this.requestURI = request.getRequestURI();
                this.queryString = request.getQueryString();
                // This drains the original stream, so code downstream can only see the body
                // through the getInputStream override below.
                this.body = IOUtils.toByteArray(request.getInputStream());

                StringBuilder sb = new StringBuilder();
                

                sb.append(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss:SSS") + " ::: START").append("\n");

                sb.append("remoteHost ::: " + this.remoteHost).append("\n");
                sb.append("method ::: " + this.method).append("\n");
                sb.append("requestURI ::: " + this.requestURI).append("\n");
                sb.append("queryString ::: " + this.queryString).append("\n");
                // getProtocol is overridden below and reports the wrapped request's protocol.
                sb.append("protocol ::: " + getProtocol()).append("\n");

                // getHeader gives only the first value of a header, so repeated headers appear
                // once with their first value.
                Enumeration<String> headerNames = request.getHeaderNames();
                String headerName;
                while (headerNames.hasMoreElements()) {
                    headerName = headerNames.nextElement();
                    sb.append(headerName + " ::: "	+ request.getHeader(headerName)).append("\n");
                }


                sb.append("originBodyHex ::: " + HexaUtil.byteArrayToHex(body, false)).append("\n");
                // The UTF-8 text is only for the log and does not change the bytes replayed to
                // later readers.
                sb.append("originBodyToUTF-8 ::: " + new String(body, "UTF-8")).append("\n");
                sb.append(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss:SSS") + " ::: END").append("\n");

                logger.fine(sb.toString());
            } catch (Throwable e) {
                logger.warning("[HTTP Logging Filter] Received message read ERROR ::: " + ExceptionUtils.getStackTrace(e));
                // An empty array keeps getInputStream from building a stream over null when the
                // body read failed.
                if (this.body == null) {
                    this.body = new byte[0];
                }
            }
        }

        public String getMethod() {
            return method;
        }

        @Override
        public ServletInputStream getInputStream() {
            // A new stream per call lets several readers each consume the whole body.
            final ByteArrayInputStream bais = new ByteArrayInputStream(body);
            return new ByteArrayServletInputStream(bais);
        }

        /**
         * Returns the wrapped request's servlet path.
         */
        public String getServletPath() {
            return super.getServletPath();
        }

        /**
         * Returns the value captured in the constructor, not a fresh call to the wrapped request.
         */
        public String getRemoteHost() {
            return this.remoteHost;
        }

        public String getQueryString() {
            return this.queryString;
        }

        /**
         * Returns the protocol the wrapped request reports.
         */
        public String getProtocol() {
            return super.getProtocol();
        }
    }
}
