/*
 * Normalizes msg to the text form of a numeric type named by the context's "value" attribute, or
 * by "type" when "value" is absent; with neither, msg is returned as is. Each branch parses msg
 * and renders it back, so "007" as int becomes "7". Text that fails to parse is logged at FINE
 * level and becomes an empty string. An unknown type name leaves msg unchanged, and both of these
 * cases go through the one-argument invoke at the end.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class TypeCheck extends AbstractFunction {

	static Logger logger = LoggerFactory.getLogger(TypeCheck.class);
	/**
	 * Formats without grouping and with up to 19 fraction digits, dropping trailing zeros, so
	 * 1000.0 prints as "1000". DecimalFormat is not thread-safe, which is why the blocks that use
	 * this shared instance are synchronized.
	 */
	static NumberFormat format = new DecimalFormat("#################################.###################");

	public TypeCheck() {
	}

	public TypeCheck(String functionName) {
	}

	/**
	 * Returns msg unchanged; the context overload ends here for unknown types and failed parses.
	 */
	public String invoke(String msg) throws FunctionException {
		if (StringUtils.isEmpty(msg)) {
			return msg;
		} else {
			return msg;
		}
	}

	public String invoke(FunctionContext functionContext, String msg) throws FunctionException {
		Object value = functionContext.getAttribute("value");

		if (value == null) {
			value = functionContext.getAttribute("type");
			if (value == null) {
				return msg;
			}
		}

		String typeName = (String) value;

		if (typeName.equals("biginteger")) {
			try {
				// Only biginteger turns empty input into "0"; the other types return an empty
				// string.
				if (StringUtil.isEmpty(msg)) {
					return "0";
				} else if (msg.contains(".")) {
					return msg;
				}

				BigInteger bi = new BigInteger(msg);
				return String.valueOf(bi);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not biginteger type messaged");
				msg = "";
			}
		} else if (typeName.equals("int")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				} else if (msg.contains(".")) {
					return msg;
				}
				// Out-of-range text such as "2147483648" throws here and ends as an empty string.
				Integer i = new Integer(msg);
				return String.valueOf(i);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not int type messaged");
				msg = "";
			}
		} else if (typeName.equals("long")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				} else if (msg.contains(".")) {
					return msg;
				}
				Long l = new Long(msg);
				return String.valueOf(l);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not long type messaged");
				msg = "";
			}
		} else if (typeName.equals("decimal")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				} else if (msg.contains(".")) {
					return msg;
				}
				BigDecimal bd = new BigDecimal(msg);
				return String.valueOf(bd);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not decimal type messaged");
				msg = "";
			}
		} else if (value != null && typeName.equals("float")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				}
				Float ft = new Float(msg);
				synchronized (format) {
					// Goes through Float.toString, so the result shows the float's rounded value:
					// "1e3" gives Float 1000.0, which prints as "1000".
					return String.valueOf(format.format(new BigDecimal(ft.toString())));
				}
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not float type messaged");
				msg = "";
			}
		} else if (value != null && typeName.equals("realFloat")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				}
				Float ft = new Float(msg);
				// Unlike float, this keeps Float.toString's form, which may use exponent notation
				// for very large or very small values.
				return String.valueOf(ft);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not realFloat type messaged");
				msg = "";
			}
		} else if (value != null && typeName.equals("double")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				}
				Double db = new Double(msg);
				synchronized (format) {
					return String.valueOf(format.format(db));
				}
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not double type messaged");
				msg = "";
			}
		} else if (value != null && typeName.equals("short")) {
			try {
				if (StringUtil.isEmpty(msg)) {
					return "";
				} else if (msg.contains(".")) {
					return msg;
				}
				Short sh = new Short(msg);
				return String.valueOf(sh);
			} catch (Exception e) {
				logger.fine("TypeCheck Function : [" + msg + "] is not short type messaged");
				msg = "";
			}
		}

		return invoke(msg);
	}

	public static void main(String[] args) {
		TypeCheck typeCheck = new TypeCheck();

		FunctionContext functionContext = new FunctionContext();
		functionContext.setAttribute("value", "realFloat");
	}

}
