package com.mobicware.framework.container;

import javax.servlet.http.HttpServlet;

// Stand-in for the engine's servlet that hands requests to the containers (not served by any
// registry); the project's dispatchers extend it and override service.
public class ContainerDispatcher extends HttpServlet {

    private static final long serialVersionUID = 1L;
}
