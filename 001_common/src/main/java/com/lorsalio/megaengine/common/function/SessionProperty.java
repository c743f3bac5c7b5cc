/*
 * Resolves a name to a value held in the session found under the context's "session" attribute,
 * and can remove it afterwards. The name comes from the "property" attribute when that is a
 * String, else from msg. "piid" and "siid" map to the service instance ID and "gpid" to the global
 * instance ID. Any other name is looked up as a user-defined attribute first, then as a plain
 * attribute, and the result is wrapped in optional "prefix" and "postfix" text.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.session.Session;

public class SessionProperty extends AbstractFunction {

	public SessionProperty() {
	}

	public SessionProperty(String functionName) {
		super(functionName);
	}

	public String invoke(String msg) throws FunctionException {
		return msg;
	}

	public String invoke(FunctionContext functionContext, String msg) throws FunctionException {
		Session session = (Session) functionContext.getAttribute("session");

		if (session == null) {
			throw new FunctionException("Session is null!");
		}

		Object property = functionContext.getAttribute("property");
		if (property != null && property instanceof String) {
			msg = (String) property;
		}

		if (msg == null || msg.trim().length() == 0) {
			return null;
		} else if ("piid".equalsIgnoreCase(msg) || "siid".equalsIgnoreCase(msg)) {
			return session.getServiceInstanceID();
		} else if ("gpid".equalsIgnoreCase(msg)) {
			return session.getGlobalInstanceID();
		} else {
			Object value = session.getUserDefinedAttribute(msg);
			if (value == null) {
				value = session.getAttribute(msg);
			}

			String action = (String) functionContext.getAttribute("action");
			// The value was read above, so a "remove" action still returns it after removal.
			if ("remove".equalsIgnoreCase(action)) {
				session.removeAttribute(msg);
			}

			if (value != null) {
				String prefix = (String) functionContext.getAttribute("prefix");
				if (prefix == null)
					prefix = "";

				String postfix = (String) functionContext.getAttribute("postfix");
				if (postfix == null)
					postfix = "";

				return prefix + value + postfix;
			} else if (value == null) {
				// A missing value yields an empty string, while a blank name yields null.
				return "";
			} else {
				return (String) value;
			}
		}
	}

	public static void main(String[] args) {
	}

}
