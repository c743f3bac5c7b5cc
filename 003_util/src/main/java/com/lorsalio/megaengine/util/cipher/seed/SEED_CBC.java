/*
 * Encrypts or decrypts a byte range with SEED-128 in CBC mode with PKCS#7 padding. Each call
 * builds a fresh BouncyCastle cipher, so no state carries between calls.
 */
package com.lorsalio.megaengine.util.cipher.seed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED 128 CBC 모드, PKCS#7 패딩. 키와 IV 는 16 바이트.
 */
public class SEED_CBC {

	public static byte[] SEED_CBC_Encrypt(byte[] pbszUserKey, byte[] pbszIV, byte[] message, int message_offset, int message_length) {
		return process(true, pbszUserKey, pbszIV, message, message_offset, message_length);
	}

	/**
	 * 패딩이 올바르지 않으면(키나 IV 가 다르면) null 을 돌려준다.
	 */
	public static byte[] SEED_CBC_Decrypt(byte[] pbszUserKey, byte[] pbszIV, byte[] message, int message_offset, int message_length) {
		return process(false, pbszUserKey, pbszIV, message, message_offset, message_length);
	}

	private static byte[] process(boolean encrypt, byte[] key, byte[] iv, byte[] message, int offset, int length) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		// Only bytes 0-15 of the key and IV arrays are used.
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, 16), iv, 0, 16));
		// getOutputSize gives an upper bound. Encrypting 20 bytes yields 32, and encrypting 16
		// bytes also yields 32 because PKCS#7 then adds a whole block.
		byte[] out = new byte[cipher.getOutputSize(length)];
		try {
			int len = cipher.processBytes(message, offset, length, out, 0);
			len += cipher.doFinal(out, len);
			if (len == out.length) {
				return out;
			}
			// Decryption usually ends shorter than the buffer: a 32-byte ciphertext of a 20-byte
			// message leaves len at 20, so the result is cut to len.
			byte[] result = new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		} catch (InvalidCipherTextException e) {
			return null;
		}
	}
}
