/*
 * Servlet-backed connection whose constructor swaps in FepHttpServletRequest for the request and a
 * plain library HttpServletResponse for the response, after the superclass has been built.
 */
package com.lorsalio.megaengine.framework.connection;

import com.mobicware.framework.connection.servlet.HttpServletConnection;
import com.mobicware.framework.connection.servlet.HttpServletResponse;

public class FepHttpServletConnection extends HttpServletConnection {

    public FepHttpServletConnection() {
        super();
        this.request = new FepHttpServletRequest(this);
        this.response = new HttpServletResponse(this);
    }
}
