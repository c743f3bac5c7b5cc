/*
 * Encrypts data for an RSA public key using a hybrid scheme. encrypt makes a random 128-bit
 * Rijndael session key, wraps it with RSA and writes [4-byte length][wrapped key][16-byte IV][CBC
 * ciphertext], and decrypt reads those parts back in the same order. The other helpers build
 * public keys from encoded keys or Base64 certificates, canonicalize XML, sign and verify with
 * SHA1withRSA, compute and compare digests, and load password-protected PKCS#8 RSA private keys.
 * The static initializer must run before any of these calls, because every lookup naming the "BC"
 * provider needs the registration it performs.
 */
package com.lorsalio.megaengine.util.pki;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.xml.sax.SAXException;

public class PkiUtil {
	/**
	 * Used both to generate the session key in encrypt and to rebuild it in decrypt, so the two
	 * sides must name the same algorithm.
	 */
	private static final String CRYPTO_ALGORITHM = "Rijndael";
	private static final String CRYPTO_SYMMETRIC_ALGORITHM = "Rijndael/CBC/PKCS5Padding";
	private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	/**
	 * Names both the SecretKeyFactory and the Cipher in passwordDecrypt, so one constant governs
	 * how the password becomes a key and how the key file is decrypted.
	 */
	private static final String KEY_GENERATION_ALG = "PBEWithSHA1AndDES";
	private static final Logger logger;
	/**
	 * Key type for both KeyFactory lookups, so only RSA public and private keys can be produced
	 * here.
	 */
	public static final String ALGORITHM = "RSA";
	/**
	 * Must equal the iteration count used when the key file was encrypted; any other value derives
	 * a different key and decryption fails.
	 */
	private static final int ITERATIONS = 1000;
	
	static {
		// Every getInstance call that passes "BC" depends on this registration.
		Security.addProvider(new BouncyCastleProvider());
		
		// Initializes Apache XML Security, which Canonicalizer.getInstance in makeCanonicalizer
		// needs.
		Init.init();
		logger = LoggerFactory.getLogger(PkiUtil.class);
	}
	
	/**
	 * Output layout, for example: a 2048-bit RSA key gives a 256-byte wrapped key, and a 20-byte
	 * plaintext pads to 32 bytes of ciphertext, so the result is 4 + 256 + 16 + 32 = 308 bytes.
	 */
	public static byte[] encrypt(byte[] plainText, PublicKey key) throws Exception {
		CipherOutputStream cipherOuputStream = null;
		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bos);
			Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM, "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			KeyGenerator keyGenerator = KeyGenerator.getInstance(CRYPTO_ALGORITHM, "BC");
			keyGenerator.init(128);
			Key sessionKey = keyGenerator.generateKey();
			
			// Only the 16 encoded session-key bytes go through RSA, so the size of the plaintext
			// is not limited by the RSA key size.
			byte[] encodedKeyBytes = cipher.doFinal(sessionKey.getEncoded());
			// The RSA output length depends on the key size, so decrypt reads this length prefix
			// to size its buffer.
			output.writeInt(encodedKeyBytes.length);
			output.write(encodedKeyBytes);
			
			SecureRandom secureRandom = new SecureRandom();
			byte[] iv = new byte[16];
			secureRandom.nextBytes(iv);
			
			// The IV is written unencrypted right after the wrapped key, where decrypt expects
			// exactly 16 bytes.
			output.write(iv);
			IvParameterSpec spec = new IvParameterSpec(iv);
			
			Cipher symmetricCipher = Cipher.getInstance(CRYPTO_SYMMETRIC_ALGORITHM, "BC");
			symmetricCipher.init(Cipher.ENCRYPT_MODE, sessionKey, spec);
			
			cipherOuputStream = new CipherOutputStream(output, symmetricCipher);
			cipherOuputStream.write(plainText);
			cipherOuputStream.flush();
			// Closing runs the cipher's final step and writes the last padded block, so it must
			// happen before toByteArray, or the output would be cut short.
			cipherOuputStream.close();
		
			return bos.toByteArray();
		} catch(Exception e) {
			// Logs the stack trace and rethrows the same exception unchanged.
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
			throw e;
		} finally {
			try {
				if(cipherOuputStream != null) cipherOuputStream.close();
			} catch(Exception e) {
				logger.severe("Encrypt CipherOuputStream Close Error : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Reverses encrypt's layout. Any failure, such as a wrong private key, truncated input or bad
	 * padding, is printed and rethrown as a SecurityException carrying only the original message.
	 */
	public static byte[] decrypt(byte[] encryptMsg, PrivateKey privateKey) throws Exception {
		ByteArrayOutputStream bos = null;
		CipherInputStream cis = null;
		
		try {
			Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM, "BC");
			DataInputStream dis = new DataInputStream( new ByteArrayInputStream(encryptMsg));
			
			// Reads the big-endian int written by writeInt to size the wrapped-key buffer.
			byte[] encryptedKeyBytes = new byte[dis.readInt()];
			dis.readFully(encryptedKeyBytes);
			
			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] rijndaelKeyBytes = rsaCipher.doFinal(encryptedKeyBytes);
			
			// The unwrapped bytes become the session key under the same algorithm name encrypt
			// used.
			SecretKey rijndaelKey = new SecretKeySpec(rijndaelKeyBytes, CRYPTO_ALGORITHM);
			byte[] iv = new byte[16];
			// The 16 bytes after the wrapped key are the IV.
			dis.read(iv);
			
			IvParameterSpec spec = new IvParameterSpec(iv);
			
			Cipher cipher = Cipher.getInstance(CRYPTO_SYMMETRIC_ALGORITHM, "BC");
			cipher.init(Cipher.DECRYPT_MODE, rijndaelKey, spec);
			// Wraps the same stream, which is already positioned after the IV, so everything that
			// remains is ciphertext; the padding is removed when the stream reaches its end.
			cis = new CipherInputStream(dis, cipher);
			bos = new ByteArrayOutputStream();
			
			int theByte = 0;
			// Copies one byte at a time until the cipher stream returns -1.
			while ((theByte = cis.read()) != -1) {
			    bos.write(theByte);
			}
			
			return bos.toByteArray();
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new SecurityException("Decrypt Error : " + ex.getMessage());
		} finally {
			try {
				if(cis != null) cis.close();
				if(bos != null) bos.close();
			} catch(Exception ex) {
				logger.severe("PkiUtil Decrypt Error :" + StringUtil.getStringStackTrace(ex.getStackTrace()));
			}
		}
	}
	
	/**
	 * Parses DER-encoded SubjectPublicKeyInfo bytes as an RSA public key; both exceptions are
	 * logged and rethrown unchanged.
	 */
	public static PublicKey generateBinary2PublicKey(byte[] binarySecurityToken) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PublicKey genPublicKey = null;
		
		try {
	    	X509EncodedKeySpec x509PubKeySpec = new X509EncodedKeySpec(binarySecurityToken);
	    	KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
	    	genPublicKey = keyFactory.generatePublic(x509PubKeySpec);
	    	
	    	return genPublicKey;
	    } catch(NoSuchAlgorithmException e) {
	    	logger.severe("PkiUtil generateBinary2PublicKey Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
	        throw e;
	    } catch (InvalidKeySpecException e) {
	    	logger.severe("PkiUtil generateBinary2PublicKey Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
	    	throw e;
	    }
	}
	
	/**
	 * Decodes the Base64 text to certificate bytes, then delegates to the byte-array overload.
	 */
	public static PublicKey getPublicKeyByCertificate(String userCertificate) throws CertificateException {
		return getPublicKeyByCertificate(Base64.decodeBase64(userCertificate.getBytes()));
	}
    
	/**
	 * Parses an encoded X.509 certificate and returns only its public key; parse errors surface as
	 * CertificateException.
	 */
	public static PublicKey getPublicKeyByCertificate(byte[] byteUserCertificate) throws CertificateException {
		X509Certificate certificate = (X509Certificate)CertificateFactory.
			getInstance("X.509").
			generateCertificate(new ByteArrayInputStream(byteUserCertificate));
		
		return certificate.getPublicKey();
	}
	
	/**
	 * canonicalAlgorithm is a canonicalization algorithm URI understood by Apache XML Security; an
	 * unknown URI throws InvalidCanonicalizerException.
	 */
	public static byte[] makeCanonicalizer(byte[] xmlMsg, String canonicalAlgorithm)
			throws InvalidCanonicalizerException, CanonicalizationException,
			ParserConfigurationException, IOException, SAXException {
		
		Canonicalizer canon = Canonicalizer.getInstance(canonicalAlgorithm);
		byte[] canonXmlBytes = canon.canonicalize(xmlMsg);
		// The guard avoids building the canonical XML string when FINE logging is off.
		if (logger.isLoggable(Level.FINE))
			logger.fine("makeCanonicalizer:: -->" + new String(canonXmlBytes));
		return canonXmlBytes;
	}
	
	/**
	 * Signature hashes its input with SHA-1 itself, so msgDigest is treated as the data to sign.
	 * The three checked crypto exceptions are logged and wrapped in SecurityException.
	 */
	public static byte[] makeSignature(PrivateKey privateKey, byte[] msgDigest) throws Exception {
		byte[] sign = null;
		
		try {
			Signature signatureA = Signature.getInstance("SHA1withRSA");
			signatureA.initSign(privateKey);
			signatureA.update(msgDigest);
			
			sign = signatureA.sign();
			
			if(logger.isLoggable(Level.FINE)) {
				Log.fine(logger, "", "signature : " + new String(Base64.encodeBase64(sign)));
			}			
			return sign;
		} catch (NoSuchAlgorithmException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
			throw new SecurityException(e);
		} catch (InvalidKeyException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
			throw new SecurityException(e);
		} catch (SignatureException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
			throw new SecurityException(e);
		} 
	}
	
	/**
	 * Returns false both for a signature that does not match and for any of the three caught
	 * exceptions, so a malformed signature or a wrong key type also gives false. Input must be the
	 * same bytes that were passed to makeSignature.
	 */
	public static boolean verifiSignature(PublicKey publicKey, byte[] digestValue, byte[] signatureValue) {
		try {
			Signature signatureB = Signature.getInstance("SHA1withRSA");
			// Initialize the Signature object for verification
			signatureB.initVerify(publicKey);
			// Supply the signature object with the data to be verified
			signatureB.update(digestValue);
			// Verify the signature
			boolean verifty = signatureB.verify(signatureValue);
			
			if (logger.isLoggable(Level.FINE))
				logger.fine("verifi Signature Result : " + verifty);
			
			return verifty;
		} catch (NoSuchAlgorithmException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
		} catch (InvalidKeyException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
		} catch (SignatureException e) {
			logger.severe("PkiUtil Error :" + StringUtil.getStringStackTrace(e.getStackTrace()));
		}
		
		return false;
	}
	
	/**
	 * Returns the digest of msg under the named algorithm; an unknown name throws
	 * NoSuchAlgorithmException.
	 */
	public static byte[] makeMessageDigest(String digestAlgorithm, byte[] msg) throws Exception {
		MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
		md.update(msg);
		
		return md.digest();
	}
	
	public static boolean verifyMessageDigest(String digestAlgorithm, byte[] msg, byte[] orignDigest) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
		md.update(msg);
		
		byte[] disgestMsg = md.digest();
		
		// isEqual also returns false when the two arrays differ in length.
		if (MessageDigest.isEqual(disgestMsg, orignDigest)) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Message is valid");
			
			return true;
		} else {
			if (logger.isLoggable(Level.WARNING))
				logger.warning("Message was corrupted");
			
			return false;
		}
	}
	
	/**
	 * Reads the whole file into a buffer sized by the file length, then hands the bytes to
	 * generatePrivateKey.
	 */
	public static PrivateKey readPrivateKeyFile(String privateKeyFilePath,
			String password) throws Exception {
		File f = new File(privateKeyFilePath);
		FileInputStream fis = new FileInputStream(f);
		DataInputStream dis = new DataInputStream(fis);

		byte[] keyBytes = new byte[(int) f.length()];
		dis.readFully(keyBytes);
		dis.close();

		return generatePrivateKey(keyBytes, password);
	}
	
	/**
	 * Returns null rather than throwing when the key bytes or the password are null or empty.
	 * BadPaddingException from decryption, the usual result of a wrong password, becomes a
	 * SecurityException.
	 */
	public static PrivateKey generatePrivateKey(byte[] bytePrivateKey, String keyPassword) throws Exception {
		if( bytePrivateKey == null || 
			bytePrivateKey.length == 0 ||
			StringUtils.isEmpty(keyPassword) ) {

			Log.severe(logger, "", "PrivateKey data not Found !!!!");
			return null;
		}
		
		try{
			byte[] plainPrivateKey = passwordDecrypt(keyPassword.toCharArray(), bytePrivateKey);

			/*
			 * PKCS #8 format, ASN.1 type PrivateKeyInfo:
			 * 
			 * PrivateKeyInfo ::= SEQUENCE {
			 * 		version Version,
			 * 		privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
			 * 		privateKey PrivateKey,
			 * 		attributes [0] Attributes OPTIONAL
			 * 
			 * Version ::= INTEGER
			 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
			 * 
			 * PrivateKey ::= OCTET STRING
			 * Attributes ::= SET OF Attribute
			 */
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(plainPrivateKey);
			// The decrypted bytes must be a PKCS#8 RSA key, because the factory is fixed to RSA.
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			return keyFactory.generatePrivate(keySpec);
		} catch(BadPaddingException e) {
			throw new SecurityException("Password is not correct !!!");
		}
	}
	
	/**
	 * Decrypts password-protected key data laid out as an 8-byte salt followed by the ciphertext.
	 */
	private static byte[] passwordDecrypt(char[] password, byte[] encryptPrivateKey) throws Exception {
		// Extract the salt
		byte[] salt = new byte[8];
		ByteArrayInputStream bais = new ByteArrayInputStream(encryptPrivateKey);
		// Expected layout: the first 8 bytes are the salt and the rest is ciphertext. Input
		// shorter than 8 bytes gives a negative array length below and throws.
		bais.read(salt, 0, 8);
		
		// Extract the remaining ciphertext
		byte[] remainingCiphertext =
		       new byte[encryptPrivateKey.length-8];
		bais.read(remainingCiphertext, 0, encryptPrivateKey.length-8);
		
		// The key comes from the password alone; the salt and iteration count join only through
		// paramSpec when the cipher is initialized.
		PBEKeySpec keySpec = new PBEKeySpec(password);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_GENERATION_ALG, "BC");

		SecretKey key = keyFactory.generateSecret(keySpec);
		
		// Set the iteration count to 1000
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATIONS);

		// Create PBE Cipher
		Cipher cipher = Cipher.getInstance(KEY_GENERATION_ALG, "BC");

		// Initialize PBE Cipher with key and parameters
		cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

		// Decrypt the ciphertext
		return cipher.doFinal(remainingCiphertext);
	}
	
	/**
	 * Same decoding as getPublicKeyByCertificate(String), but returns the whole certificate
	 * instead of only its public key.
	 */
	public static X509Certificate generateX509Certificate(String userCertificate) throws CertificateException {
		return (X509Certificate)CertificateFactory.
			getInstance("X.509").
			generateCertificate(new ByteArrayInputStream(Base64.decodeBase64(userCertificate.getBytes())));
	}

	/**
	 * Only asks for the DOM XMLSignatureFactory and discards it; it throws if that mechanism is
	 * unavailable.
	 */
	public static void main(String[] args) {
		XMLSignatureFactory.getInstance("DOM");
	}
}
