package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.cipher.seed.Seed128Cipher;
import com.lorsalio.megaengine.util.cipher.seed.Seed256Cipher;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.apache.commons.codec.binary.Base64;

/**
 * <pre>
 * <p>Title: EncryptEncoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class EncryptEncoder extends AbstractEncoder {

	/**
	 * 객체 생성
	 */
	public EncryptEncoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public EncryptEncoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {

		// Null or empty input gives an empty string without calling any cipher.
		if (StringUtil.isEmpty(msg)) return "";

		try {
			return doEncrypt(msg, null, null, false, null);
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	@Override
	public String encode(EncoderContext encoderContext, String msg) throws EncoderException {

		// All attributes are optional; a missing isHash parses as false.
		String encMethod 	= (String)encoderContext.getAttribute("encMethod");
		String key 			= (String)encoderContext.getAttribute("key");
		boolean isHash		= Boolean.parseBoolean((String)encoderContext.getAttribute("isHash"));
		String keyEncForm	= (String)encoderContext.getAttribute("keyEncForm");

		try {
			return doEncrypt(msg, encMethod, key, isHash, keyEncForm);
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	/**
	 * encrypt
	 *
	 * @param msg - 평문
	 * @param encMethod - 사용할 암호 알고리즘
	 * @param key - 사용할 대칭키
	 * @param isHash - hash 사용 OR 미사용(default=false)
	 * @param keyEncForm - 대칭키 Encoding format(default=base64 OR default=null) - string to bytes
	 * @return 암호문
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 */
	private String doEncrypt(String msg, String encMethod, String key, boolean isHash, String keyEncForm) throws InvalidKeyException, UnsupportedEncodingException {

		String encMsg = null;
		// Key bytes use the platform default charset unless keyEncForm is "base64", in which case
		// the key text is Base64-decoded.
		byte[] symmetricKey = StringUtil.isNotEmpty(key) ? key.getBytes() : null;
		if (StringUtil.isNotEmpty(keyEncForm) && keyEncForm.equalsIgnoreCase("base64")) symmetricKey = StringUtil.isNotEmpty(key) ? Base64.decodeBase64(key) : null;

		if (StringUtil.isNotEmpty(encMethod)) {

			if (encMethod.equalsIgnoreCase("aria")) {
				// With no key, ARIA uses the two-argument overload instead of passing a null key.
				encMsg = symmetricKey != null ? AriaCipher.encrypt(msg, symmetricKey, null) : AriaCipher.encrypt(msg, null);
			} else if (encMethod.equalsIgnoreCase("seed128")) {
				encMsg = Seed128Cipher.encrypt(msg, symmetricKey, null);
			} else if (encMethod.equalsIgnoreCase("seed256")) {
				// An encMethod other than aria, seed128 or seed256 leaves encMsg null.
				encMsg = Seed256Cipher.encrypt(msg, symmetricKey, null, isHash);
			}

		} else { // default algorithm ARIA
			// Uses the key and "UTF-8" as DecryptEncoder's default branch does; cipher exceptions
			// propagate to encode, which wraps them.
			encMsg = symmetricKey != null ? AriaCipher.encrypt(msg, symmetricKey, "UTF-8") : AriaCipher.encrypt(msg, "UTF-8");
		}

		return encMsg;
	}
}
