/*
 * Encrypts and decrypts strings with the SEED256 block routines on 16-byte blocks, each block
 * passing through the cipher on its own under one set of round keys. Text is padded with
 * BlockPadding before encryption and unpadded after decryption. Ciphertext travels either as
 * Base64 or as a lowercase hex string. With no key the static default is used. A caller's key is
 * first Base64-encoded, and that encoded form, not the raw bytes, feeds the round-key schedule.
 */
package com.lorsalio.megaengine.util.cipher.seed;

import com.lorsalio.megaengine.util.cipher.padding.BlockPadding;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class Seed256Cipher {
	
	/**
	 * Stored already in Base64 form, so it skips the encoding step that caller-supplied keys
	 * receive in the string-based methods.
	 */
	private static byte[] Key = 
		Base64.encodeBase64("01234567890123456789012345678901".getBytes());	   
	
	/**
	 * Length of the int round-key array filled by SEED256.SeedRoundKey, while TEXT_SIZE is the
	 * block length in bytes.
	 */
	public static int KEY_SIZE  = 48;
	public static int TEXT_SIZE = 16;
	   
	/**
	 * Encrypts a single block into a new 16-byte array, and the key is used exactly as passed,
	 * with no Base64 step.
	 */
	public static byte[] seedEncrypt(byte[] password, byte[] key) {
		int pdwRoundKey[] = new int[KEY_SIZE];
		byte pbCipher[] = new byte[TEXT_SIZE];         
		SEED256.SeedRoundKey(pdwRoundKey, key);
		SEED256.SeedEncrypt(password, pdwRoundKey, pbCipher);
		return pbCipher;
	}
	   
	public static byte[] seedEncrypt(byte[] plain) {
		return Seed256Cipher.seedEncrypt(plain, Key);
	}
	   
	/**
	 * Decrypts block by block and writes each plaintext block back over the input array, so the
	 * caller's array is overwritten. Padding is then stripped and the bytes are decoded with
	 * charset, or with the platform default when charset is null.
	 */
	public static String decrypt(byte[] decrypt, byte[] key, String charset) throws UnsupportedEncodingException {
		    
		int pdwRoundKey[] = new int[KEY_SIZE];

		byte pbData[] = null, 
			 pbCipher[] = null;        

		SEED256.SeedRoundKey(pdwRoundKey, key);
		
		int blockCount = decrypt.length / TEXT_SIZE;
	    
		for (int i = 0; i < blockCount; i++) {
			pbData = new byte[TEXT_SIZE];
			pbCipher = new byte[TEXT_SIZE];
		    System.arraycopy(decrypt, i * TEXT_SIZE, pbData, 0,
		                     TEXT_SIZE);
		    SEED256.SeedDecrypt(pbData, pdwRoundKey, pbCipher);
		    System.arraycopy(pbCipher, 0, decrypt, i * TEXT_SIZE, pbCipher.length);
		}
	    
		if(charset==null) {
			return  (new String(BlockPadding.getInstance().removePadding(decrypt, TEXT_SIZE)));		
		} else {
			return  (new String(BlockPadding.getInstance().removePadding(decrypt, TEXT_SIZE),charset));
			
		}
	}
	   
	/**
	 * Despite the parameter name, isHash is passed as false, so the input is read as Base64 and
	 * decrypted with the default key.
	 */
	public static String decrypt(String hash, String charset) throws Exception {
		return decrypt(hash, null, charset, false);		
	}	
	
	public static String decrypt(String encMsg, byte[] key, String charset, boolean isHash) throws InvalidKeyException, UnsupportedEncodingException {
		    
		if(key==null) {
			key = Seed256Cipher.Key;
		} else {
		    key = Base64.encodeBase64(key);		
		}

		// The length is checked after Base64 encoding: a 24-byte raw key encodes to 32 characters
		// and passes, while a 16-byte key encodes to 24 and is rejected.
		if( key.length < 32 ) {
			throw new InvalidKeyException("Decrypt Key size Error ["+new String(key)+"]");
		}

		if( StringUtil.isEmpty(encMsg)) {
			return null;
		}
		
		if(isHash) {
			
			// A single character cannot form a hex byte, so it is handed back unchanged.
			if(encMsg.length()==1) {
				return  encMsg;
			}
			
			byte[] hashArray = new byte[encMsg.length() / 2];

		    int count=0;
		    
		    // Each pair of hex digits becomes one byte: "ff" decodes to 255 and the cast yields
		    // -1. With an odd length the last digit is ignored, because hashArray holds only
		    // length / 2 bytes.
		    for ( int i = 0; i < hashArray.length * 2 ; i+=2)
		    {
		    	hashArray[count] = (byte) Integer.parseInt(
		    			String.valueOf(Long.decode("0x"+encMsg.substring(i
		    					, i+2))));
		    	count++;
		    }
			
			return decrypt(hashArray, key, charset);
		} 

		byte[] decodeEncMsg = Base64.decodeBase64(encMsg);	    
	   
		return decrypt(decodeEncMsg, key, charset);	
	}
	
	public static String encrypt(String plainMsg, String charset) throws Exception {
		return Seed256Cipher.encrypt(plainMsg, null, charset, false);
	}	
	
	public static String encrypt(String plainMsg, byte[] key, String charset, boolean returnHash) throws InvalidKeyException, UnsupportedEncodingException {
		   
		if(key==null) {
			key = Seed256Cipher.Key;
		} else {
			key = Base64.encodeBase64(key);
		}
		
		if( key.length < 32 ) {
			throw new InvalidKeyException("Encrypt Key size Error ["+new String(key)+"]");
		}
		
		if( StringUtil.isEmpty(plainMsg)) {
			return null;
		}
		
		if(plainMsg.length()<1) {
			return  plainMsg;
		}

		byte pbData[] = null, result[] = null;        

		if( charset==null ) {
			result = BlockPadding.getInstance().addPadding(plainMsg.getBytes(), TEXT_SIZE);
		} else {
			result = BlockPadding.getInstance().addPadding(plainMsg.getBytes(charset), TEXT_SIZE);	
		}
		
		int pdwRoundKey[] = new int[KEY_SIZE]; 

		byte[] pbCipher = null;
	
		SEED256.SeedRoundKey(pdwRoundKey, key);

		int blockCount = result.length / TEXT_SIZE;

		for (int i = 0; i < blockCount; i++) {

			pbData = new byte[TEXT_SIZE];
			pbCipher = new byte[TEXT_SIZE];

			System.arraycopy(result, i * TEXT_SIZE, pbData, 0,
					TEXT_SIZE);
			SEED256.SeedEncrypt(pbData, pdwRoundKey, pbCipher);

			System.arraycopy(pbCipher, 0, result, i * TEXT_SIZE, pbCipher.length);
		}
		
		if(returnHash) {
			String resultHash = "";
			// Each byte is masked to 0..255 and left-padded to two hex digits, so 10 becomes "0a",
			// which matches the pairwise parsing in decrypt.
			for ( byte hash : result )
			{
			   resultHash = resultHash + StringUtils.leftPad(Integer.toHexString(0xFF & hash), 2, '0'); 
			}
			
			return resultHash;
		}
			
		return Base64.encodeBase64String(result);		   
	}
}
