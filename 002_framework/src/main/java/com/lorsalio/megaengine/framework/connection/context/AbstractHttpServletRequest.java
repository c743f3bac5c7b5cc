/*
 * Joins the library's servlet request class with HttpRequestInterface, so a subclass such as
 * FepHttpServletRequest can be used through either type.
 */
package com.lorsalio.megaengine.framework.connection.context;

import com.mobicware.framework.connection.servlet.HttpServletConnection;
import com.mobicware.framework.connection.servlet.HttpServletRequest;

public abstract class AbstractHttpServletRequest extends HttpServletRequest implements HttpRequestInterface {

    public AbstractHttpServletRequest(HttpServletConnection connection) {
        super(connection);
    }

}
