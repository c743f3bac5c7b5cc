/*
 * Encrypts and decrypts single 16-byte ARIA blocks under a key set by setKey, which must be called
 * first. The BouncyCastle engines are built lazily on the first encrypt or decrypt call, or
 * explicitly by the setup methods. They are then reused for every later block until setKey
 * replaces the key.
 */
package com.lorsalio.megaengine.util.cipher.aria;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA 블록 암호(16 바이트 블록, 128/192/256 비트 키). 연산은 BouncyCastle 의 ARIAEngine 이 한다.
 */
public class ARIA {

	private static final int BLOCK_SIZE = 16;

	private final int keySize;

	private byte[] masterKey;

	private ARIAEngine encEngine;

	private ARIAEngine decEngine;

	public ARIA(int keySize) throws InvalidKeyException {
		if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new InvalidKeyException("keySize=" + keySize);
		}
		this.keySize = keySize;
	}

	public void setKey(byte[] masterKey) throws InvalidKeyException {
		if (masterKey == null || masterKey.length * 8 < keySize) {
			throw new InvalidKeyException("masterKey too short");
		}
		// A longer key is cut to its first keySize/8 bytes: 32 bytes with keySize 128 keeps bytes
		// 0-15. Clearing both engines makes the next call rebuild round keys from the new key.
		this.masterKey = new byte[keySize / 8];
		System.arraycopy(masterKey, 0, this.masterKey, 0, this.masterKey.length);
		encEngine = null;
		decEngine = null;
	}

	public void setupEncRoundKeys() throws InvalidKeyException {
		checkKey();
		encEngine = new ARIAEngine();
		encEngine.init(true, new KeyParameter(masterKey));
	}

	public void setupDecRoundKeys() throws InvalidKeyException {
		checkKey();
		decEngine = new ARIAEngine();
		decEngine.init(false, new KeyParameter(masterKey));
	}

	public byte[] encrypt(byte[] input, int offset) throws InvalidKeyException {
		if (encEngine == null) {
			setupEncRoundKeys();
		}
		// Reads 16 bytes of input starting at offset and returns a new array on each call.
		byte[] output = new byte[BLOCK_SIZE];
		encEngine.processBlock(input, offset, output, 0);
		return output;
	}

	public byte[] decrypt(byte[] input, int offset) throws InvalidKeyException {
		if (decEngine == null) {
			setupDecRoundKeys();
		}
		byte[] output = new byte[BLOCK_SIZE];
		decEngine.processBlock(input, offset, output, 0);
		return output;
	}

	private void checkKey() throws InvalidKeyException {
		if (masterKey == null) {
			throw new InvalidKeyException("Key not set");
		}
	}
}
