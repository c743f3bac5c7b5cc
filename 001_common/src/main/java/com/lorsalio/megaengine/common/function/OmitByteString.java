/*
 * Shortens text to a byte budget in a chosen charset and appends an omission marker when it cuts.
 * The context-based invoke reads omitLen, charset and omitDelimiter attributes and passes them to
 * subStrByte; the plain invoke returns its input unchanged.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.io.UnsupportedEncodingException;

public class OmitByteString extends AbstractFunction {
	public OmitByteString() {
		super();
	}
	
	public OmitByteString(String param) {
		super(param);		
	}	

	@Override
	public String invoke(String target) throws FunctionException {
		
		return target;
	}
	@Override
	public String invoke(FunctionContext functionContext, String target) {

		// Only a String omitLen is accepted; anything else, including a missing value, raises
		// FunctionException, and a non-numeric string fails in Integer.parseInt.
		Object param = functionContext.getAttribute("omitLen");
		if (param != null && param instanceof String) {

			int omitLen = Integer.parseInt((String) param);
			String charset = "UTF-8";
			
			param = functionContext.getAttribute("charset");
			if(param!=null && param instanceof String) {
				charset = (String) param;
			}
			
			String omitDelimiter = "";
			
			param = functionContext.getAttribute("omitDelimiter");
			if (param != null && param instanceof String) {
				omitDelimiter = (String) param;
			}			
					
			return  subStrByte(target, omitLen, charset, omitDelimiter);
			
		} else {
			throw new FunctionException("This function needs  omitLen of String or Integer type.");
		}

	}
	
	/**
	 * str must be non-null. The text is trimmed, and whole characters are kept while their running
	 * byte total stays within byteSize minus the delimiter's character length, then the delimiter
	 * is appended. Example: "abcdefghij", byteSize 8, delimiter "...": 10 bytes exceed 8, the
	 * limit is 5, so the result is "abcde...".
	 */
	public static String subStrByte(String str, int byteSize, String encoding,  String omitDelimiter ) {
		if (!str.isEmpty()) {
			String retStr = str.trim();

			try {
				byte[] bytes = retStr.getBytes(encoding);

				if (bytes.length <= byteSize) {
					return retStr;
				}

				StringBuffer dstStr = new StringBuffer(byteSize);
				int dstByteSize = 0;
				for (char c : retStr.toCharArray()) {
					String s = String.valueOf(c);
					dstByteSize += s.getBytes(encoding).length;
					if (dstByteSize > byteSize - omitDelimiter.length())
						break;
					dstStr.append(c);
				}

				return dstStr.toString() + omitDelimiter;
			} catch (UnsupportedEncodingException e) {
				// An unknown charset only prints the stack trace and returns the trimmed text
				// uncut.
				e.printStackTrace();
			}

			return retStr;
		} else {
			return "";
		}
	}
	
	/**
	 * With UTF-8, omitLen 20 and "..." the byte limit for kept characters is 17.
	 */
	public static void main(String[] args) {

		try {
			OmitByteString omitByteString = new OmitByteString();
			FunctionContext functionContext = new FunctionContext();
			functionContext.setAttribute("omitLen", "20");
			functionContext.setAttribute("omitDelimiter", "...");
			
			String result = omitByteString.invoke(functionContext,"DB에 정말 잘 들어갑니까? 테스트임니다.");
			System.out.println(result);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
}
