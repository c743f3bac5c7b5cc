/*
 * Stores and reads two values on a Session as attributes keyed by SessionKey: the Connection and
 * the service group string. Every method throws NullPointerException on a null session before it
 * touches any attribute. The one-argument setServiceGroup derives the group from the connection
 * already stored, so setConnection has to run before it.
 */
package com.lorsalio.megaengine.common.session;

import com.lorsalio.megaengine.common.connection.ConnectionUtil;
import com.mobicware.framework.connection.Connection;
import com.mobicware.process.session.Session;

public class SessionUtil {

	public static Connection getConnection(Session session) {

		if (session == null) {
			throw new NullPointerException("Session is null");
		}

		// Returns null when no connection has been stored yet.
		return (Connection) session.getAttribute(SessionKey.connection);
	}

	public static void setConnection(Session session, Connection connection) {

		if (session == null) {
			throw new NullPointerException("Session is null");
		}

		if (connection == null) {
			throw new NullPointerException("Connection is null");
		}

		session.setAttribute(SessionKey.connection, connection);
	}

	public static void setServiceGroup(Session session) {

		if (session == null) {
			throw new NullPointerException("Session is null");
		}

		// If setConnection was not called first, this yields null, and that null is what reaches
		// ConnectionUtil.
		Connection connection = SessionUtil.getConnection(session);
		String serviceGroup = ConnectionUtil.getServiceGroup(connection);

		SessionUtil.setServiceGroup(session, serviceGroup);
	}

	public static void setServiceGroup(Session session, String serviceGroup) {

		if (session == null) {
			throw new NullPointerException("Session is null");
		}

		// An empty string is rejected in the same way as null, and both cases throw
		// NullPointerException.
		if (serviceGroup == null || serviceGroup.length() == 0) {
			throw new NullPointerException(
					"Session serviceGroup is null.");
		}

		session.setAttribute(SessionKey.serviceGroup, serviceGroup);
	}

	public static String getServiceGroup(Session session) {

		if (session == null) {
			throw new NullPointerException("Session is null");
		}

		return (String) session.getAttribute(SessionKey.serviceGroup);
	}
}
