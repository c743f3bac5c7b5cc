/*
 * Cuts msg to the range set by the "beginIndex" and "endIndex" context attributes, each given as
 * decimal text.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class Substring extends AbstractFunction {

	public Substring() {
	}

	public Substring(String functionName) {
		super(functionName);
	}

	public String invoke(String msg) throws FunctionException {
		return msg;
	}

	public String invoke(FunctionContext functionContext, String msg) throws FunctionException {
		// The defaults keep the whole string; msg must be non-null because its length is read
		// first.
		int beginIndex = 0, endIndex = msg.length();

		Object bix = functionContext.getAttribute("beginIndex");
		if (bix != null && bix instanceof String) {
			beginIndex = Integer.parseInt((String) bix);
		}
		Object eix = functionContext.getAttribute("endIndex");
		if (eix != null && eix instanceof String) {
			endIndex = Integer.parseInt((String) eix);
		}

		// Indexes follow String.substring, where end is exclusive, so in main "0123456789" with 3
		// and 8 gives "34567"; an out-of-range pair or non-numeric text throws an unchecked
		// exception.
		return msg.substring(beginIndex, endIndex);
	}

	public static void main(String[] args) {
		try {
			Substring function = new Substring();
			FunctionContext functionContext = new FunctionContext();
			functionContext.setAttribute("beginIndex", "3");
			functionContext.setAttribute("endIndex", "8");

			String msg = function.invoke(functionContext, "0123456789");
			System.out.println(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
