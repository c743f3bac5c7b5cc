/*
 * Servlet entry point that turns each HTTP request into a library Connection and runs it through
 * the shared ContainerBase. init must run before service, because service uses the container and
 * factory fields that init sets. For each request, service stores the raw request and response as
 * attributes on a fresh connection and then delegates. It wraps any failure in ServletException
 * and always clears the calling thread's resource context afterwards.
 */
package com.lorsalio.megaengine.framework.container;

import com.lorsalio.megaengine.framework.connection.ServletConnectionFactory;
import com.lorsalio.megaengine.framework.connection.context.ResourceThreadLocalMgr;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.connection.ConnectionFactory;
import com.mobicware.framework.container.ContainerBase;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContainerDispatcher extends com.mobicware.framework.container.ContainerDispatcher {

    private ContainerBase containerBase;
    private ConnectionFactory connectionFactory;

    /**
     * @param config
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig config)
     */
    public void init(ServletConfig config) {
        this.containerBase = ContainerBase.getInstance();
        this.connectionFactory = new ServletConnectionFactory();
    }

    /**
     * @param request
     * @param response
     * @see com.mobicware.framework.container.ContainerDispatcher#service(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            Connection connection = connectionFactory.newConnection();
            connection.setAttribute("HttpServletRequest", request);
            connection.setAttribute("HttpServletResponse", response);
            containerBase.service(connection);
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            // Runs on success and failure alike; servlet threads are reused, so a Context left in
            // the thread-local, with its resource still open, would otherwise be seen by a later
            // request on the same thread.
            ResourceThreadLocalMgr.releaseContext();
        }
    }

}
