/*
 * Decodes a Base64 string back to text via Base64Coder.decodeString, even though the overridden
 * method is named encode, so it can stand wherever an encoder of this hierarchy is expected.
 */
package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.base64.Base64Coder;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.util.encoder.EncoderException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * base64 디코딩
 */
public class BASE64Decoder extends AbstractEncoder {

	/** logger **/
	private static final Logger logger = LoggerFactory.getLogger(BASE64Decoder.class);

	/**
	 * 객체 생성
	 */
	public BASE64Decoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public BASE64Decoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {
		// The guard skips building the log string, which holds the full input, unless FINE logging
		// is on.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Base64 Decoder inputMsg {" + msg + "}");
		return Base64Coder.decodeString(msg);
	}
}
