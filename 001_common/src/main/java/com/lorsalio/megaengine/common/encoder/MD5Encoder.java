package com.lorsalio.megaengine.common.encoder;

import com.mobicware.core.util.encoder.EncoderException;
import com.mobicware.core.util.secure.EncryptUtil;

/**
 * <pre>
 * <p>Title: MD5Encoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class MD5Encoder extends AbstractEncoder {

	/**
	 * 객체 생성
	 */
	public MD5Encoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public MD5Encoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {
		// The result is a one-way MD5 digest of msg; there is no decoding counterpart.
		return EncryptUtil.encryptMD5(msg);
	}
}
