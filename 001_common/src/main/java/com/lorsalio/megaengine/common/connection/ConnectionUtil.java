/*
 * Reads the session and the service group from a connection. Both methods reject a null connection
 * with a NullPointerException.
 */
package com.lorsalio.megaengine.common.connection;

import com.mobicware.framework.connection.Connection;
import com.mobicware.process.session.Session;

public class ConnectionUtil {
	
	public static Session getSession(Connection connection) {
		if (connection == null) { throw new NullPointerException("Connection is null."); }
		return (Session)connection.getAttribute(ConnectionKey.session);
	}
	
	public static String getServiceGroup(Connection connection) {
		if (connection == null) { throw new NullPointerException("Connection is null."); }
		
		String servicePath = connection.getServicePath();
		if (servicePath == null || servicePath.length() == 0) { throw new NullPointerException("servicePath is null."); }
		
		// "/orders/submit" splits to ["", "orders", "submit"], giving "orders". A path without a
		// slash, such as "orders", gives null.
		String[] array = servicePath.split("/");
		String serviceGroup = null;
		if (array != null && array.length >= 2)
			serviceGroup = array[1];
		
		return serviceGroup;
	}
}
