/*
 * Fits a trimmed value to the fixed width in the context attribute length by adding or removing
 * zeros on the left, after any leading minus sign. The one-argument encode returns the message
 * unchanged. The context variant reads length as a String or Integer, trims whitespace, then pads
 * when short or drops leading characters when long, throwing EncoderException if any dropped
 * character is not '0'.
 */
package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

/**
 * <pre>
 * <p>Title: LTrimZeroPaddingEncoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class LTrimZeroPaddingEncoder extends AbstractEncoder{

	/**
	 * 객체 생성
	 */
	public LTrimZeroPaddingEncoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public LTrimZeroPaddingEncoder(String type) {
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
				// A non-numeric string throws NumberFormatException, which is not caught here.
				len = Integer.parseInt((String) length);
			} else if (length instanceof Integer) {
				len = ((Integer)length).intValue();
			} else {
				throw new EncoderException("This encoding needs length of String or Integer type.");
			}
			// A length of 0 disables the fixed width and returns msg untouched, not even trimmed.
			if (len == 0) return msg;
			if (msg == null) return StringUtil.fillZero("", len);
			// Trimming comes before the length checks, so surrounding spaces never count toward
			// the width.
			msg = msg.trim();
			if (msg.length() == len) return msg; // length == len
			if (msg.length() > len) { // msg Length long left trim
				int startIndex = 0;
				// A leading '-' stays in front and zeros are removed just after it; with len 4,
				// "-00123" (6 chars) loses "00" at index 1, giving "-123".
				if (msg.indexOf('-') == 0) startIndex = 1;
				StringBuilder sb = new StringBuilder(msg);
				int removeLen = msg.length() - len;
				sb.delete(startIndex, startIndex + removeLen);
				String removeStr = msg.substring(startIndex, startIndex + removeLen);
				for(int i=0; i < removeStr.length(); i++) {
					// Only zeros may be dropped, so "12345" at length 3 throws rather than lose
					// digits.
					if (removeStr.charAt(i) != 48) { // 48 ascii char '0'
						throw new EncoderException("[LeftZeroPadding] left trim error. Because Orgin Message [" + msg + "] convert to length [" + len + "]");
					}
				}
				return sb.toString();
			} else { // default msg length short than len
				StringBuilder sb = new StringBuilder(msg);
				int padLen = len - msg.length(); // padding length
				int startIndex = 0;
				// With len 5, "-12" gets two zeros inserted at index 1, giving "-0012".
				if (msg.indexOf('-') == 0) startIndex = 1;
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
			LTrimZeroPaddingEncoder l = new LTrimZeroPaddingEncoder();
			EncoderContext encoderContext = new EncoderContext();
			encoderContext.setAttribute("length", "1");
			// "  " trims to "", shorter than 1, so one zero is inserted and "0" is printed.
			String msg = l.encode(encoderContext, "  ");

			System.out.println(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
