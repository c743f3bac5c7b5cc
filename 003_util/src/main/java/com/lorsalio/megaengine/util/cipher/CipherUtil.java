/*
 * Symmetric encryption and decryption helpers built on the BouncyCastle provider, which the static
 * block registers so that each getInstance(..., "BC") call can resolve. Every encrypt and decrypt
 * method builds the transformation algorithm/mode/PKCS5Padding, initialises without an IV for ECB
 * and otherwise with the fixed DES_IV or IV, chosen by whether the algorithm name contains DES.
 * encrypt and decrypt work on whole arrays, with decrypt always expecting Base64 input; the stream
 * variants copy in kBufferSize chunks and wrap exceptions thrown inside them in an unchecked
 * SecurityException. Decryption needs the same key, algorithm and mode that were used to encrypt.
 */
package com.lorsalio.megaengine.util.cipher;

import com.lorsalio.megaengine.util.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CipherUtil {
	public static final String ECB_FEEDBACK_MODE = "ECB";
	public static final String CBC_FEEDBACK_MODE = "CBC";

	private static final byte[] CRLF =  {"\r".getBytes()[0], "\n".getBytes()[0]};
	/**
	 * An IV must be as long as the cipher block: these 16 bytes suit 16-byte-block ciphers such as
	 * AES, and the 8-byte DES_IV suits DES and DESede. Both are fixed, so the same key, mode and
	 * plaintext always produce the same ciphertext.
	 */
	public static final byte[] IV = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', '4', '5'};

	public static final byte[] DES_IV = {'0', '1', '2', '3', '4', '5', '6', '7'};
	/**
	 * Chunk size used by each stream copy loop in this class.
	 */
	public static final int kBufferSize = 1024;

	static {
		// Registers BouncyCastle once at class load; without it the "BC" lookups fail with
		// NoSuchProviderException.
		Security.addProvider(new BouncyCastleProvider());
	}

    /**
     * @param keySize the size of the key in bits.
     * @param algorithm the key generation algorithm e.g. 'AES' or 'Blowfish'.
     * @return the generated symmetric key
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
	public static byte[] generateKey(int keySize, String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
		// Draws keySize random bits through the provider's KeyGenerator and returns the raw key
		// bytes; for example, 128 for AES gives 16 bytes.
		KeyGenerator generator = KeyGenerator.getInstance(algorithm, "BC");
		generator.init(keySize, new SecureRandom());

		return generator.generateKey().getEncoded();
	}

	public static SecretKey generateKey(String algorithm, byte[] keyData) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
		// DES and DESede keys go through their KeySpec and SecretKeyFactory, which throw
		// InvalidKeyException when keyData is shorter than 8 or 24 bytes respectively; any other
		// algorithm name simply wraps the bytes as given.
		if ("DES".equalsIgnoreCase(algorithm)) {
			KeySpec keySpec = new DESKeySpec(keyData);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			return secretKeyFactory.generateSecret(keySpec);
		} else if ("DESede".equalsIgnoreCase(algorithm) || "TripleDES".equalsIgnoreCase(algorithm)) {
			KeySpec keySpec = new DESedeKeySpec(keyData);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			return secretKeyFactory.generateSecret(keySpec);
		} else {
			return new SecretKeySpec(keyData, algorithm);
		}
	}

    /**
     * Encrypt the bytes passed and return the encrypted data, base 64 encoded
     * when isBase64Encoding is set
     *
     * @param plainMessage the plaintext message to be encrypted
     * @param secretKey the symmetric key to be used to encrypt the message
     * @param algorithm the algorithm to be used to encrypt the message e.g.
     *            'AES' or 'DESede'
     * @param encryptMode 암호화방식 지정
     * @return the byte array of encrypted plaintext
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] encrypt(byte[] plainMessage, byte[] secretKey, String algorithm, String encryptMode, boolean isBase64Encoding) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException, InvalidAlgorithmParameterException {
        // The raw bytes are wrapped directly, so their length must be one the algorithm accepts,
        // such as 16, 24 or 32 for AES.
        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
        // The mode string goes into the transformation exactly as given, while the ECB test below
        // ignores case.
        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
            cipher.init(Cipher.ENCRYPT_MODE, secureKey);
        } else {
            // indexOf is case-sensitive, so only names containing upper-case DES, such as DES or
            // DESede, get the 8-byte IV.
            cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
        }
        // PKCS5 padding always adds between 1 byte and one full block: the 40-byte demo message
        // under AES becomes 48 bytes, and Base64 turns those 48 bytes into 64 characters.
        byte[] encrypted = cipher.doFinal(plainMessage);

        if (isBase64Encoding) {
        	// Produces single-line Base64 with no line breaks, which decrypt accepts directly.
        	return Base64.encodeBase64(encrypted);
        } else {
        	return encrypted;
        }
    }

    /**
     * Reads the input to its end and holds the whole encrypted result in memory before returning
     * it.
     */
    public static byte[] encryptStream(InputStream plainMessage, byte[] secretKey, String algorithm, String encryptMode, boolean isBase64Encoded) {
		BufferedInputStream bin = null;
		CipherOutputStream cout = null;

		try {
	        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
	        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey);
	        } else {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
	        }

			bin = new BufferedInputStream(plainMessage);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (isBase64Encoded) {
				// Base64OutputStream(out, true) encodes and by default breaks lines every 76
				// characters with CRLF, unlike the single-line output of encrypt.
				cout = new CipherOutputStream(new Base64OutputStream(bos, true), cipher);
			} else {
				cout = new CipherOutputStream(bos, cipher);
			}

			byte[] buffer = new byte[kBufferSize];
			int length;
			while ((length = bin.read(buffer)) != -1) {
				cout.write(buffer, 0, length);
			}

			// Closing runs the cipher's final step, which emits the padded last block, and closes
			// the Base64 layer so its trailing group is written; reading bos before this would
			// lose the tail.
			cout.close();

			return bos.toByteArray();

		} catch (Exception ex) {
			throw new SecurityException(ex);
		} finally {
			IOUtils.close(bin);
			IOUtils.close(cout);
		}
	}

	public static void encryptBase64Stream(final InputStream plainMessage, byte[] secretKey, String algorithm, String encryptMode, OutputStream output) {
		BufferedInputStream bin = null;
		CipherOutputStream cout = null;

		try {
	        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
	        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey);
	        } else {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
	        }

			bin = new BufferedInputStream(plainMessage);
			// Data flows plaintext, then cipher, then Base64 encoding, then NotClosingOutputStream
			// into the caller's output.
			cout = new CipherOutputStream(new Base64OutputStream(new NotClosingOutputStream(output), true), cipher);

			byte[] buffer = new byte[kBufferSize];
			int length;
			while ((length = bin.read(buffer)) != -1) {
				cout.write(buffer, 0, length);
			}

			// CipherOutputStream.flush does not emit the final padded block; that block is
			// produced only when cout is closed.
			cout.flush();

		} catch (Exception ex) {
			throw new SecurityException(ex);
		} finally {
			IOUtils.close(bin);
			IOUtils.close(cout);
		}
	}

	public static void encryptOutStream(InputStream plainMessage, byte[] secretKey, String algorithm, String encryptMode, OutputStream output) {
		BufferedInputStream bin = null;
		CipherOutputStream cout = null;

		try {
	        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
	        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey);
	        } else {
	            cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
	        }

			bin = new BufferedInputStream(plainMessage);
			// Same flow as encryptBase64Stream without the Base64 layer; CipherAttachment.writeTo
			// relies on it to write raw ciphertext.
			cout = new CipherOutputStream(new NotClosingOutputStream(output), cipher);

			byte[] buffer = new byte[kBufferSize];
			int length;
			while ((length = bin.read(buffer)) != -1) {
				cout.write(buffer, 0, length);
			}

			cout.flush();

		} catch (Exception ex) {
			throw new SecurityException(ex);
		} finally {
			IOUtils.close(bin);
			IOUtils.close(cout);
		}
	}

    /**
     * Decrypt the base64 encoded encrypted bytes passed and return a byte array of the decrypted data
     *
     * @param cipherMessage the ciphertext message to be decrypted
     * @param secretKey the symmetric key to be used to decrypt the message
     * @param algorithm the algorithm to be used to decrypt the message e.g. 'AES' or 'DESede'
     * @return the byte array of decrypted ciphertext
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] decrypt(byte[] cipherMessage, byte[] secretKey, String algorithm, String encryptMode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException, InvalidAlgorithmParameterException {
         SecretKeySpec secureKey = new SecretKeySpec(secretKey, algorithm);
         Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
         if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
             cipher.init(Cipher.DECRYPT_MODE, secureKey);
         } else {
             cipher.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
         }
         // Base64.decodeBase64 skips characters outside the Base64 alphabet, so the line-broken
         // output of encryptStream decodes here as well.
         return cipher.doFinal(Base64.decodeBase64(cipherMessage));
    }

 	public static void decryptStream(InputStream cipherMessage, byte[] secretKey, String algorithm, String encryptMode, OutputStream os) {
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		CipherInputStream cin = null;

		try {
	        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
	        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
	            cipher.init(Cipher.DECRYPT_MODE, secureKey);
	        } else {
	            cipher.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
	        }

			// The input here is raw ciphertext, not Base64.
			bin = new BufferedInputStream(cipherMessage);
			bout = new BufferedOutputStream(os);
			cin = new CipherInputStream(bin, cipher);
			byte[] buffer = new byte[kBufferSize];
			int length;
			while ((length = cin.read(buffer)) != -1) {
				bout.write(buffer, 0, length);
			}

			// bout is never closed, so this flush is what moves the buffered plaintext into os; os
			// itself is left open for the caller.
			bout.flush();

		} catch (Exception ex) {
			throw new SecurityException(ex);

		} finally {
			// Closing the BufferedInputStream also closes the caller's cipherMessage stream.
			try {if (bin != null) bin.close();}catch(IOException e) {}
			try {if (cin != null) cin.close();}catch(IOException e) {}
		}
	}

 	public static InputStream decryptBase64Stream(InputStream cipherMessage, byte[] secretKey, String algorithm, String encryptMode) {

		try {
	        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+encryptMode+"/PKCS5Padding", "BC");
	        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
	            cipher.init(Cipher.DECRYPT_MODE, secureKey);
	        } else {
	            cipher.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
	        }

			// Nothing is read yet: decoding and decryption happen as the caller reads, so read
			// errors reach the caller unwrapped and the caller must close the returned stream.
			return new CipherInputStream(new Base64InputStream(cipherMessage), cipher);

		} catch (Exception ex) {
			throw new SecurityException(ex);
		}
	}

 	public static InputStream decryptStreamForAttach(InputStream cipherMessage, byte[] secretKey, String algorithm, String encryptMode) {

 		InputStream pis = null;
 		try {
			try {
			        SecretKey secureKey = new SecretKeySpec(secretKey, algorithm);

			        Cipher cipher = Cipher.getInstance(algorithm + "/" + encryptMode + "/PKCS5Padding", "BC");
			        if (encryptMode.equalsIgnoreCase(ECB_FEEDBACK_MODE)) {
			            cipher.init(Cipher.DECRYPT_MODE, secureKey);
			        } else {
			            cipher.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec((algorithm.indexOf("DES") > -1 ? DES_IV : IV)));
			        }

			        final BufferedInputStream bis = new BufferedInputStream(cipherMessage);
					// Builds a two-stage chain: the first consumer copies the ciphertext into the
					// stream returned by toInputStream, a CipherInputStream decrypts that stream,
					// and the second consumer copies the plaintext into the stream handed back to
					// the caller. Each consumer closes its source and its OutputStream when it
					// finishes, which ends the stream it feeds.
					InputStream pistream = IOUtils.toInputStream(new IOUtils.OutputStreamConsumer(){
						public void write(OutputStream outStream) throws IOException {
							byte[] readbyte = new byte[kBufferSize];
							int readLen = -1;
							try {
							   while((readLen=bis.read(readbyte))>0){
								   outStream.write(readbyte,0,readLen);
								   outStream.flush();
							   }
						   } catch (IOException e) {
							   throw e;
						   }finally{
							   bis.close();
							   try {
									outStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						   }
						}
				    });

					final CipherInputStream cin = new CipherInputStream(pistream, cipher);
					pis = IOUtils.toInputStream(new IOUtils.OutputStreamConsumer(){
						public void write(OutputStream outStream) throws IOException {
							try {
						          byte[] buffer = new byte[kBufferSize];
						          int length;
						          while ((length = cin.read(buffer)) != -1) {
						            outStream.write(buffer, 0, length);
						          }
						          outStream.flush();
							} finally {
								 cin.close();
								 try {
									  outStream.close();
								 } catch (IOException e) {
									  e.printStackTrace();
								 }
							}
						 }});
					return  pis;

				} catch (Exception ex) {
					throw new SecurityException(ex);
				}
 		}finally {
 		}
	}

    /**
     * Demo round trip: a fresh 128-bit AES key, CBC encryption with Base64 output, then decryption
     * back to the 40-character input. The static block has already registered the provider, so
     * adding it again changes nothing.
     */
    public static void main(String[] args) {
        Security.addProvider(new BouncyCastleProvider());

        String plainMessage = "1234567890123456789012345678901234567890";
        String algorithm = "AES";
        try {
            byte[] key = CipherUtil.generateKey(128, algorithm);

            System.out.println("Key [" + new String(Base64.encodeBase64(key)) + "]");

            byte[] cipherMsg = CipherUtil.encrypt(plainMessage.getBytes(), key, algorithm, CipherUtil.CBC_FEEDBACK_MODE, true);
            System.out.println("CipherMsg [" + new String(cipherMsg) + "]");

            byte[] plainMsg = CipherUtil.decrypt(cipherMsg, key, algorithm, CipherUtil.CBC_FEEDBACK_MODE);
            System.out.println("UnCipherMsg [" + new String(plainMsg) + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
