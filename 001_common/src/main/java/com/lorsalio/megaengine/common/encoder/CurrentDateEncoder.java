/*
 * Passes the incoming message straight to DateUtil.getDateFormat and returns its result. Both
 * encode variants ignore any context, so the two calls give the same output for the same message.
 */
package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

/**
 * <pre>
 * <p>Title: CurrentDateEncoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class CurrentDateEncoder extends AbstractEncoder {

	static final String DEFAULT_TYPE = "yyyyMMddHHmmss";

	/**
	 * 객체 생성
	 */
	public CurrentDateEncoder() {
	}

	/**
	 * 객체 생성
	 * @param dateformat
	 */
	public CurrentDateEncoder(String dateformat) {
		super(dateformat);
	}

	@Override
	public String encode(String msg) throws EncoderException {
		return DateUtil.getDateFormat(msg);
	}
	
	@Override
	public String encode(EncoderContext encoderContext, String msg) throws EncoderException {
		// The context's attributes, such as the "default" set in main, are never read here; only
		// msg reaches DateUtil.
		return DateUtil.getDateFormat(msg);
	}
	
	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			CurrentDateEncoder d = new CurrentDateEncoder();
			EncoderContext encoderContext = new EncoderContext();
			encoderContext.setAttribute("default", "yyyy-MM-dd");
			// The "default" attribute set above is not consulted, so the printed value comes from
			// DateUtil.getDateFormat("99991231") alone.
			String msg = d.encode(encoderContext, "99991231");
			
			System.out.println(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
