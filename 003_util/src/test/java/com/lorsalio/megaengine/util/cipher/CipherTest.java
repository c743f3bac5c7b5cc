/*
 * Tests the cipher utilities. It checks ARIA and SEED-128 against fixed vectors, round trips
 * through SEED-256, SEED-CBC, StreamEnc and CipherUtil in byte, Base64 and stream forms, and PKI
 * encryption of a whole message with a generated RSA key. Most checks encrypt, then decrypt, and
 * compare with the input.
 */
package com.lorsalio.megaengine.util.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorsalio.megaengine.util.bytes.HexaUtil;
import com.lorsalio.megaengine.util.cipher.aria.ARIA;
import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.cipher.rc4.StreamEnc;
import com.lorsalio.megaengine.util.cipher.seed.SEED128;
import com.lorsalio.megaengine.util.cipher.seed.SEED256;
import com.lorsalio.megaengine.util.cipher.seed.SEED_CBC;
import com.lorsalio.megaengine.util.cipher.seed.Seed128Cipher;
import com.lorsalio.megaengine.util.cipher.seed.Seed256Cipher;
import com.lorsalio.megaengine.util.pki.PkiInfo;
import com.lorsalio.megaengine.util.pki.PkiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CipherTest {

	/**
	 * Mixing Hangul with ASCII makes the UTF-8 form multi-byte, so charset handling is exercised.
	 */
	private static final String TEXT = "한글 text 0123456789 가나다";

	private static byte[] hex(String s) {
		return HexaUtil.hexToByteArray(s);
	}

	@Test
	void ariaPublishedVectorAndCipherRoundTrip() throws Exception {
		// RFC 5794 A.1 (128-bit key)
		ARIA aria = new ARIA(128);
		// The key must be set and the encryption round keys built before encrypt is called.
		aria.setKey(hex("000102030405060708090a0b0c0d0e0f"));
		aria.setupEncRoundKeys();
		byte[] ct = aria.encrypt(hex("00112233445566778899aabbccddeeff"), 0);
		assertEquals("d718fbd6ab644c739da95f3be6451778", HexaUtil.byteArrayToHex(ct, false));
		// Decryption needs its own round keys, set up after encryption is done.
		aria.setupDecRoundKeys();
		assertEquals("00112233445566778899aabbccddeeff", HexaUtil.byteArrayToHex(aria.decrypt(ct, 0), false));

		String enc = AriaCipher.encrypt(TEXT, "UTF-8");
		assertEquals(TEXT, AriaCipher.decrypt(enc, "UTF-8"));
		byte[] raw = AriaCipher.doEncrypt(TEXT.getBytes(StandardCharsets.UTF_8));
		// The raw ciphertext must fill whole 16-byte blocks.
		assertEquals(0, raw.length % 16);
		assertEquals(TEXT, new String(AriaCipher.doDecrypt(raw), StandardCharsets.UTF_8));
	}

	@Test
	void seed128PublishedVectorsAndCipherRoundTrip() throws Exception {
		// RFC 4269 B.3 / B.4
		int[] rk = new int[32];
		byte[] out = new byte[16];
		SEED128.SeedRoundKey(rk, hex("4706480851E61BE85D74BFB3FD956185"));
		SEED128.SeedEncrypt(hex("83A2F8A288641FB9A4E9A5CC2F131C7D"), rk, out);
		assertArrayEquals(hex("EE54D13EBCAE706D226BC3142CD40D4A"), out);
		// The same out buffer is reused, so the decrypt result overwrites the ciphertext held
		// there.
		SEED128.SeedDecrypt(hex("EE54D13EBCAE706D226BC3142CD40D4A"), rk, out);
		assertArrayEquals(hex("83A2F8A288641FB9A4E9A5CC2F131C7D"), out);

		assertEquals(TEXT, Seed128Cipher.decrypt(Seed128Cipher.encrypt(TEXT, hex("000102030405060708090a0b0c0d0e0f"), "UTF-8"),
				hex("000102030405060708090a0b0c0d0e0f"), "UTF-8"));
	}

	@Test
	void seed256RoundTrip() throws Exception {
		// The 256-bit variant fills 48 round-key ints.
		int[] rk = new int[48];
		byte[] key = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		byte[] ct = new byte[16];
		byte[] pt = new byte[16];
		SEED256.SeedRoundKey(rk, key);
		SEED256.SeedEncrypt(hex("000102030405060708090a0b0c0d0e0f"), rk, ct);
		SEED256.SeedDecrypt(ct, rk, pt);
		assertArrayEquals(hex("000102030405060708090a0b0c0d0e0f"), pt);
		// Guards against encryption that leaves the block unchanged, which would also pass the
		// round-trip check.
		assertNotEquals(HexaUtil.byteArrayToHex(ct, false), HexaUtil.byteArrayToHex(pt, false));

		// The same key and flag must be given to both encrypt and decrypt.
		String hash = Seed256Cipher.encrypt(TEXT, key, "UTF-8", true);
		assertEquals(TEXT, Seed256Cipher.decrypt(hash, key, "UTF-8", true));
		assertEquals(TEXT, Seed256Cipher.decrypt(Seed256Cipher.encrypt(TEXT, "UTF-8"), "UTF-8"));
	}

	@Test
	void seed256DefaultKeyIsTheSameOnBothPaths() throws Exception {
		// A null key with the flag false must match the two-argument overloads in both directions.
		assertEquals(TEXT, Seed256Cipher.decrypt(Seed256Cipher.encrypt(TEXT, "UTF-8"), null, "UTF-8", false));
		assertEquals(TEXT, Seed256Cipher.decrypt(Seed256Cipher.encrypt(TEXT, null, "UTF-8", false), "UTF-8"));
		// what EncryptEncoder sends and stores when no key is set
		assertEquals("Y4GLPb91F9YdNKcGHvP9iw==", Seed256Cipher.encrypt("abc", null, "UTF-8", false));
	}

	@Test
	void seedCbcRoundTripAndWrongKey() {
		byte[] key = "KIN00001120000AP".getBytes();
		byte[] iv = hex("26 8D 66 A7 35 A8 1A 81 6F BA D9 FA 36 16 25 01");
		byte[] msg = "1234567890123456".getBytes();
		byte[] enc = SEED_CBC.SEED_CBC_Encrypt(key, iv, msg, 0, msg.length);
		// A 16-byte message gives 32 bytes, so a full padding block is added when the input
		// already fills whole blocks.
		assertEquals(32, enc.length);
		assertArrayEquals(msg, SEED_CBC.SEED_CBC_Decrypt(key, iv, enc, 0, enc.length));
		// The key differs from the first one only in its last character.
		byte[] other = SEED_CBC.SEED_CBC_Decrypt("KIN00001120000AQ".getBytes(), iv, enc, 0, enc.length);
		// Decrypting with the wrong key may return null. The test accepts either null or text that
		// differs from the message.
		if (other != null) {
			assertNotEquals(new String(msg), new String(other));
		}
	}

	@Test
	void streamEncAndCipherUtil() throws Exception {
		assertEquals(TEXT, StreamEnc.decrypt(StreamEnc.encrypt(TEXT), StandardCharsets.UTF_8));

		// The BouncyCastle provider is registered before the CipherUtil calls.
		Security.addProvider(new BouncyCastleProvider());
		byte[] key = CipherUtil.generateKey(128, "AES");
		byte[] plain = TEXT.getBytes(StandardCharsets.UTF_8);
		// The flag true gives the Base64 form, as the comparison in the next test shows.
		byte[] enc = CipherUtil.encrypt(plain, key, "AES", CipherUtil.CBC_FEEDBACK_MODE, true);
		assertArrayEquals(plain, CipherUtil.decrypt(enc, key, "AES", CipherUtil.CBC_FEEDBACK_MODE));

		// raw stream out, then read back through the piped attach stream
		ByteArrayOutputStream cipherOut = new ByteArrayOutputStream();
		// The ciphertext is written as raw bytes in ECB mode, and then decrypted as a stream with
		// the same key and mode.
		CipherUtil.encryptOutStream(new ByteArrayInputStream(plain), key, "AES", CipherUtil.ECB_FEEDBACK_MODE, cipherOut);
		// try-with-resources closes the returned stream after it has been read to the end.
		try (InputStream in = CipherUtil.decryptStreamForAttach(new ByteArrayInputStream(cipherOut.toByteArray()), key, "AES",
				CipherUtil.ECB_FEEDBACK_MODE)) {
			assertArrayEquals(plain, in.readAllBytes());
		}
	}

	@Test
	void encryptStreamGivesWhatEncryptGives() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] plain = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes();
		// With the flag false, the byte-array and stream encryptions must give the same bytes.
		assertArrayEquals(CipherUtil.encrypt(plain, key, "AES", CipherUtil.CBC_FEEDBACK_MODE, false),
				CipherUtil.encryptStream(new ByteArrayInputStream(plain), key, "AES", CipherUtil.CBC_FEEDBACK_MODE, false));
		// the stream writes chunked Base64, which may end in CRLF
		assertEquals(new String(CipherUtil.encrypt(plain, key, "AES", CipherUtil.CBC_FEEDBACK_MODE, true)),
				new String(CipherUtil.encryptStream(new ByteArrayInputStream(plain), key, "AES", CipherUtil.CBC_FEEDBACK_MODE, true)).trim());
	}

	@Test
	void pkiConvertWithOffsetZeroEncryptsTheWholeMessage(@TempDir Path dir) throws Exception {
		String ks = dir.resolve("k.p12").toString();
		// keytool makes an RSA key pair in a PKCS12 store. waitFor makes sure the file exists
		// before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA",
				"-dname", "CN=testkey", "-storetype", "PKCS12", "-keystore", ks, "-storepass", "secret").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		// Only the Base64 certificate and the type "PKI" are given. All other arguments are null.
		PkiInfo pki = new PkiInfo(Base64.getEncoder().encodeToString(store.getCertificate("k").getEncoded()), null, null, null, null, null, "PKI");
		// The offset is 0 with a length of -1, and the test name expects this to encrypt the whole
		// message.
		byte[] enc = pki.convertEncrpytMsg(TEXT.getBytes(StandardCharsets.UTF_8), 0, -1, StandardCharsets.UTF_8);
		// The result is Base64 text, decoded here before decrypting with the matching private key.
		assertEquals(TEXT, new String(PkiUtil.decrypt(Base64.getDecoder().decode(enc), (PrivateKey) store.getKey("k", "secret".toCharArray())),
				StandardCharsets.UTF_8));
	}
}
