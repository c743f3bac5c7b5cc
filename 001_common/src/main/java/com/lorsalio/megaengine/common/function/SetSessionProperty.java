/*
 * Stores a value in the session under the name given by the context's "property" attribute and
 * returns msg unchanged, so it can sit in a chain without altering the text.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.session.Session;

public class SetSessionProperty extends AbstractFunction {

	public SetSessionProperty() {
	}

	public SetSessionProperty(String functionName) {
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

		String property = (String) functionContext.getAttribute("property");
		if (property == null) {
			throw new FunctionException("Property is null!");
		}

		// A non-null "fixedValue" attribute is stored as given instead of msg, and it may be any
		// object, not only a String.
		Object fixedValue = functionContext.getAttribute("fixedValue");
		if(fixedValue == null)
			session.setAttribute(property, msg);
		else
			session.setAttribute(property, fixedValue);

		return msg;
	}

	public static void main(String[] args) {
	}

}
