/*
 * Runs single-block SEED-128 operations in two steps: SeedRoundKey packs the key into an int
 * array, then SeedEncrypt or SeedDecrypt unpacks it and processes one 16-byte block.
 */
package com.lorsalio.megaengine.util.cipher.seed;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 128 비트 블록 암호. 연산은 BouncyCastle 의 SEEDEngine 이 한다.
 * SeedRoundKey 가 채우는 배열(32개)은 앞 4개에 128 비트 키를 담고, 라운드키 확장은 엔진이 한다.
 */
public class SEED128 {

	private static final int BLOCK_SIZE = 16;

	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		for (int i = 0; i < 4; i++) {
			// Packing is big-endian, so key bytes 01 02 03 04 become 0x01020304 in pdwRoundKey[0];
			// only key bytes 0-15 are read.
			pdwRoundKey[i] = ((pbUserKey[4 * i] & 0xff) << 24) | ((pbUserKey[4 * i + 1] & 0xff) << 16)
					| ((pbUserKey[4 * i + 2] & 0xff) << 8) | (pbUserKey[4 * i + 3] & 0xff);
		}
	}

	public static void SeedEncrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		process(true, pbData, pdwRoundKey, outData);
	}

	public static void SeedDecrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		process(false, pbData, pdwRoundKey, outData);
	}

	private static void process(boolean encrypt, byte[] in, int[] roundKey, byte[] out) {
		byte[] key = new byte[BLOCK_SIZE];
		for (int i = 0; i < 4; i++) {
			key[4 * i] = (byte) (roundKey[i] >>> 24);
			key[4 * i + 1] = (byte) (roundKey[i] >>> 16);
			key[4 * i + 2] = (byte) (roundKey[i] >>> 8);
			key[4 * i + 3] = (byte) roundKey[i];
		}
		// A new engine and key schedule are built on every call; input is read from in[0] and
		// output written to out[0].
		SEEDEngine engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(in, 0, out, 0);
	}
}
