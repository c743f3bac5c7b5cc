package com.lorsalio.megaengine.common.encoder;

import com.mobicware.core.util.base64.Base64Coder;
import com.mobicware.core.util.encoder.EncoderException;

/**
 * <pre>
 * <p>Title: BASE64Encoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class BASE64Encoder extends AbstractEncoder {

	/**
	 * 객체 생성
	 */
	public BASE64Encoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public BASE64Encoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {
		// Returns the Base64 text of msg; decoding is handled by BASE64Decoder.
		return Base64Coder.encodeString(msg);
	}

}
