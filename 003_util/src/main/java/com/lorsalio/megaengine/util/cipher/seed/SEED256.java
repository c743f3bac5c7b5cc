/*
 * Implements SEED with a 256-bit key in plain Java. A static block expands the two S-boxes into
 * four lookup tables, and G combines them. SeedRoundKey turns a 32-byte key into 48 round-key
 * words, and crypt runs a 24-round Feistel network over one 16-byte block. The array filled by
 * SeedRoundKey must be passed unchanged to SeedEncrypt and SeedDecrypt, which share it.
 */
package com.lorsalio.megaengine.util.cipher.seed;

/**
 * SEED 256 (KISA): 128 비트 블록, 256 비트 키, 24 라운드, 라운드키 48개.
 * 라운드 함수와 G 함수(S-box S1, S2)는 SEED 128 과 같고, 키 스케줄만 256 비트 키용이다.
 */
public class SEED256 {

	private static final int ROUNDS = 24;

	/** S-box S1 */
	private static final String S1 =
			"a985d6d3541dac255d43181e51fcca632844209de0e2c817a58f037bbb13d2ee" +
			"708c3fa832ddf674ec950b575c5bbd01241c739810ccf2d92ce772839bd186c9" +
			"6050a3eb0db69e4fb75ac678a612afd561c3b441527d8d081f9900190453f7e1" +
			"fd762f27b08b0eaba26e934d697c090abfeff3c58714fe64de2e4b1a06216b66" +
			"02f5928a0cb37ed07a4796e52680addfa13037ae36152238f4a7454c81e98497" +
			"35cbce3c7111c78975fbdaf8945982c4ff493967c0cfd7b80f8e4223916cdba4" +
			"34f148c26f3d2d40be3ebcc1aaba4e553bdc687f9cd84a5677a0ed46b52b65fa" +
			"e3b9b19f5ef9e6b231ea6d5fe4f0cd88163a58d462290733e81b0579906a2a9a";

	/** S-box S2 */
	private static final String S2 =
			"38e82da6cfdeb3b8af6055c7446f6b5bc36233b529a0e2a7d39111061cbc364b" +
			"ef886ca817c416f4c245e1d63f3d8e98284ef63ea5f90ddfd82b667a272ff172" +
			"42d441c07367ac8bf7ad801fca2caa34d20beee95d9418f857ae08c513cd86b9" +
			"ff7dc131f58a6ab1d120d7022204687107db9d9961bee659dd5190dc9aa3abd0" +
			"810f471ae3ec8dbf967b5ca2a163234dc89e9c3a0c2eba6e9f5af292f34978cc" +
			"15fb70757f351003646dc674d5b4ea097619fe4012e0bd05fa01f02a5ea95643" +
			"8514899bb0e5487997fc1e82218c1b5f7754b21d254f0046ed5852eb7edac9fd" +
			"3095653cb6e4bb7c0e5039263284699337e724a4cb530a87d94c838fce3b4ab7";

	private static final int[] SS0 = new int[256];
	private static final int[] SS1 = new int[256];
	private static final int[] SS2 = new int[256];
	private static final int[] SS3 = new int[256];

	/** 라운드마다 A||B||C||D 를 오른쪽으로, E||F||G||H 를 왼쪽으로 번갈아 회전하는 비트 수 */
	private static final int[] ROT = {12, 9, 9, 11, 11, 12};

	static {
		// Each table entry spreads the S-box byte y over four byte lanes, masking it differently
		// per lane with m0-m3 and shifting the mask order from table to table, so G needs only
		// four lookups and three xors.
		final int m0 = 0xfc, m1 = 0xf3, m2 = 0xcf, m3 = 0x3f;
		for (int x = 0; x < 256; x++) {
			int y1 = Integer.parseInt(S1.substring(2 * x, 2 * x + 2), 16);
			int y2 = Integer.parseInt(S2.substring(2 * x, 2 * x + 2), 16);
			SS0[x] = (y1 & m0) | (y1 & m1) << 8 | (y1 & m2) << 16 | (y1 & m3) << 24;
			SS1[x] = (y2 & m1) | (y2 & m2) << 8 | (y2 & m3) << 16 | (y2 & m0) << 24;
			SS2[x] = (y1 & m2) | (y1 & m3) << 8 | (y1 & m0) << 16 | (y1 & m1) << 24;
			SS3[x] = (y2 & m3) | (y2 & m0) << 8 | (y2 & m1) << 16 | (y2 & m2) << 24;
		}
	}

	private static int G(int x) {
		// The lowest byte of x indexes SS0 and the highest indexes SS3; the unsigned shift keeps x
		// >>> 24 within 0-255 without a mask.
		return SS0[x & 0xff] ^ SS1[(x >>> 8) & 0xff] ^ SS2[(x >>> 16) & 0xff] ^ SS3[x >>> 24];
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/**
	 * 256 비트(32 바이트) 사용자 키로 라운드키 48개를 만든다. 키가 더 길면 앞 32 바이트를 쓴다.
	 */
	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		// pbUserKey needs at least 32 bytes and pdwRoundKey at least 48 entries; shorter arrays
		// throw ArrayIndexOutOfBoundsException.
		int a = getInt(pbUserKey, 0), b = getInt(pbUserKey, 4), c = getInt(pbUserKey, 8), d = getInt(pbUserKey, 12);
		int e = getInt(pbUserKey, 16), f = getInt(pbUserKey, 20), g = getInt(pbUserKey, 24), h = getInt(pbUserKey, 28);
		for (int i = 0; i < ROUNDS; i++) {
			// The round constant is rotated left by the round number, so round 0 uses it unchanged
			// and round 5 rotates it by 5 bits.
			int kc = Integer.rotateLeft(0x9e3779b9, i);
			pdwRoundKey[2 * i] = G((((a + c) ^ e) - f) ^ kc);
			pdwRoundKey[2 * i + 1] = G((((b - d) ^ g) + h) ^ kc);
			// ROT has six entries, so round 6 reuses 12. Round 0 rotates A-D right by 12, round 1
			// rotates E-H left by 9, and round 2 rotates A-D right by 9.
			int rot = ROT[i % ROT.length];
			int t;
			if (i % 2 == 0) {
				t = a;
				a = (a >>> rot) ^ (b << (32 - rot));
				b = (b >>> rot) ^ (c << (32 - rot));
				c = (c >>> rot) ^ (d << (32 - rot));
				d = (d >>> rot) ^ (t << (32 - rot));
			} else {
				t = e;
				e = (e << rot) ^ (f >>> (32 - rot));
				f = (f << rot) ^ (g >>> (32 - rot));
				g = (g << rot) ^ (h >>> (32 - rot));
				h = (h << rot) ^ (t >>> (32 - rot));
			}
		}
	}

	public static void SeedEncrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		crypt(pbData, pdwRoundKey, outData, true);
	}

	public static void SeedDecrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		crypt(pbData, pdwRoundKey, outData, false);
	}

	private static void crypt(byte[] in, int[] k, byte[] out, boolean encrypt) {
		int l0 = getInt(in, 0), l1 = getInt(in, 4), r0 = getInt(in, 8), r1 = getInt(in, 12);
		for (int i = 0; i < ROUNDS; i++) {
			// Decryption uses the round keys backwards, starting with round 23, which undoes the
			// Feistel rounds with the same F function.
			int r = encrypt ? i : ROUNDS - 1 - i;
			int t0 = r0 ^ k[2 * r];
			int t1 = r1 ^ k[2 * r + 1];
			t1 ^= t0;
			t1 = G(t1);
			// Additions wrap modulo 2^32 through int overflow.
			t0 += t1;
			t0 = G(t0);
			t1 += t0;
			t1 = G(t1);
			t0 += t1;
			l0 ^= t0;
			l1 ^= t1;
			int s0 = l0, s1 = l1;
			l0 = r0;
			l1 = r1;
			r0 = s0;
			r1 = s1;
		}
		// 마지막 라운드는 좌우를 바꾸지 않는다.
		putInt(r0, out, 0);
		putInt(r1, out, 4);
		putInt(l0, out, 8);
		putInt(l1, out, 12);
	}
}
