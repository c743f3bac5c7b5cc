/*
 * Strips whitespace from msg on both sides, or on one side when the context's "direction"
 * attribute is "left" or "right", matched case-sensitively.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class Trim extends AbstractFunction {

	public Trim() {
	}

	public Trim(String functionName) {
		super(functionName);
	}

	public String invoke(String msg) throws FunctionException {
		return msg.trim();
	}

	public String invoke(FunctionContext functionContext, String msg) throws FunctionException {
		Object directionObj = functionContext.getAttribute("direction");
		if (directionObj != null) {
			String direction = (String) directionObj;
			// With a direction set, a null msg becomes an empty string even if the direction is
			// invalid, because this check comes first; without a direction, null passes through.
			if (null == msg) {
				msg = "";
			} else if (direction.equals("left")) {
				msg = ltrim(msg);
			} else if (direction.equals("right")) {
				msg = rtrim(msg);
			} else {
				throw new FunctionException("This function needs direction value left or right.");
			}
		} else {
			if (msg != null)
				msg = msg.trim();
		}

		return msg;
	}

	/**
	 * Uses Character.isWhitespace, so the characters stripped can differ from String.trim in the
	 * no-direction path; "   AA BB   " gives "AA BB   ".
	 */
	public String ltrim(String s) {
		int i = 0;
		int len = s.length();
		while (i < len && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}

	public String rtrim(String s) {
		int i = s.length() - 1;
		while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
			i--;
		}
		// An all-whitespace string leaves i at -1, giving an empty result.
		return s.substring(0, i + 1);
	}

	public static void main(String[] args) {
		try {
			Trim trim = new Trim();
			FunctionContext functionContext = new FunctionContext();
			functionContext.setAttribute("direction", "left");

			String msg = trim.invoke(functionContext, "   AA BB   ");
			System.out.println("[" + msg + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
