/*
 * Fits a trimmed value to the width in the context attribute length by appending zeros on the
 * right or cutting trailing characters, which must all be '0'. The one-argument encode returns the
 * message unchanged. The context variant accepts length as a String or Integer and throws
 * EncoderException for other types; a minus sign gets no special handling here.
 */
package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

/**
 * <pre>
 * <p>Title: RTrimZeroPaddingEncoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class RTrimZeroPaddingEncoder extends AbstractEncoder{

	/**
	 * 객체 생성
	 */
	public RTrimZeroPaddingEncoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public RTrimZeroPaddingEncoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {
		return msg;
	}

	@Override
	public String encode(EncoderContext encoderContext, String msg) throws EncoderException {

		Object length = encoderContext.getAttribute("length");

		if (length != null) {
			int len = 0;
			if (length instanceof String) {
				len = Integer.parseInt((String) length);
			} else if (length instanceof Integer) {
				len = ((Integer)length).intValue();
			} else {
				throw new EncoderException("This encoding needs length of String or Integer type.");
			}
			// Length 0 returns msg untouched, before any trimming.
			if (len == 0) return msg;
			if (msg == null) return StringUtil.fillZero("", len);
			// Trimming first keeps trailing spaces from being taken as characters to cut.
			msg = msg.trim();
			if (msg.length() == len) return msg; // length == len
			if (msg.length() > len) { // msg Length long right trim
				// Cutting starts at index len, so only the tail beyond the width goes; "12300" at
				// length 3 removes "00" and returns "123".
				int startIndex = len;
				StringBuilder sb = new StringBuilder(msg);
				int removeLen = msg.length() - len;
				sb.delete(startIndex, startIndex + removeLen);
				String removeStr = msg.substring(startIndex, startIndex + removeLen);
				// The removed tail is written to standard output on every cut.
				System.out.println(removeStr);
				for(int i=0; i < removeStr.length(); i++) {
					// A non-zero in the tail, as in "12345" at length 3, fails rather than lose
					// digits.
					if (removeStr.charAt(i) != 48) { // 48 ascii char '0'
						throw new EncoderException("[RightZeroPadding] left trim error. Because Orgin Message [" + msg + "] convert to length [" + len + "]");
					}
				}
				return sb.toString();
			} else { // default msg length short than len
				StringBuilder sb = new StringBuilder(msg);
				int padLen = len - msg.length(); // padding length
				// Zeros go at the old end, so "12" at length 4 becomes "1200".
				int startIndex = msg.length();
				for(int i=0; i < padLen; i++) {
					sb.insert(startIndex, '0');
				}
				return sb.toString();
			}
		} else {
			return msg;
		}
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			RTrimZeroPaddingEncoder r = new RTrimZeroPaddingEncoder();
			EncoderContext encoderContext = new EncoderContext();
			encoderContext.setAttribute("length", "5");
			// "test " trims to "test", four chars, so one zero is appended and "test0" is printed.
			String msg = r.encode(encoderContext, "test ");

			System.out.println(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
