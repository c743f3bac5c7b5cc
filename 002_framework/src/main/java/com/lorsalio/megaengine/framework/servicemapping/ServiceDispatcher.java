/*
 * Servlet entry point that routes each request either to the service container or to static files.
 * init fetches the ContainerBase and ServiceMapper singletons and a connection factory named by
 * class, and creates a ResourceManager. service takes the path from PathUtil and looks up a
 * MappingModel for the full path, then for its parent. On a match it passes the request and
 * response to ContainerBase inside a new Connection; otherwise ResourceManager serves a file. Any
 * exception is logged and rethrown as ServletException.
 */
package com.lorsalio.megaengine.framework.servicemapping;

import com.lorsalio.megaengine.common.servicemapping.MappingModel;
import com.lorsalio.megaengine.common.servicemapping.ServiceMapper;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.framework.connection.Connection;
import com.mobicware.framework.connection.ConnectionFactory;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.framework.container.ContainerDispatcher;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MegaEngine Container Servlet의 진입점
 */
public class ServiceDispatcher extends ContainerDispatcher {

    private Logger                      logger = LoggerFactory
        .getLogger(this.getClass());
    private ResourceManager             resourceManager;
    private ServiceMapper               serviceMapper;
    private ContainerBase               containerBase;
    private ConnectionFactory           connectionFactory;

    public void init(ServletConfig config) {
        containerBase = ContainerBase.getInstance();
        connectionFactory = ConnectionFactory
            .getConnectionFactory("com.lorsalio.megaengine.framework.connection.ServletConnectionFactory");
        serviceMapper = ServiceMapper.getInstance();
        resourceManager = new ResourceManager();
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {

        try {
            if (req == null) {
                return;
            } else {
                String uri = req.getRequestURI();
                // A null or empty URI returns without writing anything to the response.
                if (uri == null || uri.length() <= 0) return;
            }
            String reqServicePath = PathUtil.getPath(req);

            if (reqServicePath == null || reqServicePath.length() <= 0) {
                resourceManager.service(req, res);
                return;
            }

            String mappingPath = reqServicePath;

            MappingModel model = serviceMapper.get(mappingPath);

            // Falls back one level only. "/svc/order/123" with no mapping tries "/svc/order". A
            // path like "/svc" has its last slash at index 0, so it never tries an empty key.
            if (model == null) {
                int index = mappingPath.lastIndexOf("/");
                if (index > 0) {
                    mappingPath = mappingPath.substring(0,
                        mappingPath.lastIndexOf("/"));
                    model = serviceMapper.get(mappingPath);
                }
            }

            if (model != null) {
                // A fresh Connection per request carries the servlet request and response as named
                // attributes.
                Connection connection = connectionFactory.newConnection();
                connection.setAttribute("HttpServletRequest", req);
                connection.setAttribute("HttpServletResponse", res);
                containerBase.service(connection);
            } else {
                resourceManager.service(req, res);
            }
        } catch (Exception e) {
            // Failures from the container and from ResourceManager both end here.
            Log.severe(logger, this.getClass(), "Error in service.", e);
            throw new ServletException(e);
        }
    }
}
