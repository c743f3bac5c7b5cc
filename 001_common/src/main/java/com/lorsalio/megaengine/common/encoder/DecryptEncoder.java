/*
 * Decrypts a message with ARIA, SEED-128 or SEED-256, chosen by the context attribute encMethod,
 * then strips characters not valid in XML from the result. The one-argument encode returns "" for
 * empty input and otherwise takes the default ARIA path with no key. The context variant reads
 * encMethod, key, isHash and keyEncForm as strings and passes them to doDecrypt. Any failure
 * inside doDecrypt becomes an InvalidKeyException, which both encode methods wrap in
 * EncoderException.
 */
package com.lorsalio.megaengine.common.encoder;

import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.cipher.seed.Seed128Cipher;
import com.lorsalio.megaengine.util.cipher.seed.Seed256Cipher;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.lorsalio.megaengine.util.xml.XUtil;
import com.mobicware.core.util.encoder.EncoderContext;
import com.mobicware.core.util.encoder.EncoderException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.apache.commons.codec.binary.Base64;

/**
 * <pre>
 * <p>Title: DecryptEncoder.java</p>
 * <p>Decription: Encoder</p>
 * </pre>
 */
public class DecryptEncoder extends AbstractEncoder {

	/**
	 * 객체 생성
	 */
	public DecryptEncoder() {
	}

	/**
	 * 객체 생성
	 * @param type
	 */
	public DecryptEncoder(String type) {
		super(type);
	}

	@Override
	public String encode(String msg) throws EncoderException {

		// Empty input returns early, so the cipher is never called with nothing; the context
		// variant has no such check.
		if (StringUtil.isEmpty(msg)) return "";

		try {
			return doDecrypt(msg, null, null, false, null);
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	@Override
	public String encode(EncoderContext encoderContext, String msg) throws EncoderException {

		String encMethod 	= (String)encoderContext.getAttribute("encMethod");
		String key 			= (String)encoderContext.getAttribute("key");
		// Boolean.parseBoolean yields false for a missing attribute, so hashing stays off unless
		// the context holds "true" in any case.
		boolean isHash		= Boolean.parseBoolean((String)encoderContext.getAttribute("isHash"));
		String keyEncForm	= (String)encoderContext.getAttribute("keyEncForm");

		try {
			return doDecrypt(msg, encMethod, key, isHash, keyEncForm);
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	/**
	 * decrypt
	 *
	 * @param msg - 암호문
	 * @param encMethod - 사용할 암호 알고리즘
	 * @param key - 사용할 대칭키
	 * @param isHash - hash 사용 OR 미사용(default=false)
	 * @param keyEncForm - 대칭키 Encoding format(default=base64 OR default=null) - string to bytes
	 * @return 평문
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 */
	private String doDecrypt(String msg, String encMethod, String key, boolean isHash, String keyEncForm) throws InvalidKeyException, UnsupportedEncodingException {

		String plainMsg = null;
		// The key is the raw bytes of the string in the platform charset unless keyEncForm is
		// "base64", in which case the string is Base64-decoded instead; an empty key gives null
		// either way.
		byte[] symmetricKey = StringUtil.isNotEmpty(key) ? key.getBytes() : null;
		if (StringUtil.isNotEmpty(keyEncForm) && keyEncForm.equalsIgnoreCase("base64")) symmetricKey = StringUtil.isNotEmpty(key) ? Base64.decodeBase64(key) : null;

		try {

			if (StringUtil.isNotEmpty(encMethod)) {

				// Method names compare case-insensitively; a name matching no branch leaves
				// plainMsg null before the XML filter.
				if (encMethod.equalsIgnoreCase("aria")) {
					plainMsg = AriaCipher.decrypt(msg, symmetricKey, null);
				} else if (encMethod.equalsIgnoreCase("seed128")) {
					plainMsg = Seed128Cipher.decrypt(msg, symmetricKey, null);
				} else if (encMethod.equalsIgnoreCase("seed256")) {
					plainMsg = Seed256Cipher.decrypt(msg, symmetricKey, null, isHash);
				}

			} else { // default algorithm ARIA
				// Without encMethod, ARIA gets "UTF-8" as its third argument, while the named
				// branches pass null there.
				plainMsg = AriaCipher.decrypt(msg, symmetricKey, "UTF-8");
			}

			plainMsg = XUtil.stripNonValidXMLCharacters(plainMsg);

		} catch (Exception ex) {
			// Any failure, including one from the XML filter, is rethrown carrying the ciphertext
			// and the method name.
			throw new InvalidKeyException("Decrypt Error !!! Msg[" + msg + "] encMethod [" + encMethod + "]" , ex);
		}

		return plainMsg;
	}
}
