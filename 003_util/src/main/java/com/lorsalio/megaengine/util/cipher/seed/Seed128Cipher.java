/*
 * Encrypts and decrypts strings with SEED-128, one 16-byte block at a time, and carries ciphertext
 * as Base64. Both directions build a 32-entry round-key array from the key. Each block goes
 * through separate source and target buffers, and the result is copied back in place. BlockPadding
 * is added before encryption and removed after decryption. The one-argument forms use the built-in
 * key from _Seed and the platform default charset.
 */
package com.lorsalio.megaengine.util.cipher.seed;

import com.lorsalio.megaengine.util.cipher.padding.BlockPadding;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Seed128Cipher {
	private static final int SEED_BLOCK_SIZE=16;

	public static String encrypt(String data,byte[] key, String charset) throws UnsupportedEncodingException	{
		byte[] encrypt=null;
		if(charset==null)
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(),SEED_BLOCK_SIZE);
		else
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(charset),SEED_BLOCK_SIZE);
		// Round keys are rebuilt on every call. SeedRoundKey fills this 32-entry array from the
		// key.
		int[] pdwRoundKey = new int[32];
		SEED128.SeedRoundKey(pdwRoundKey, key);	
		int blockCount = encrypt.length/SEED_BLOCK_SIZE;

		for(int i=0; i<blockCount; i++)
		{
			byte[] sBuffer = new byte[SEED_BLOCK_SIZE];
			byte[] tBuffer = new byte[SEED_BLOCK_SIZE];
			System.arraycopy(encrypt, i*SEED_BLOCK_SIZE, sBuffer, 0, SEED_BLOCK_SIZE);

			SEED128.SeedEncrypt(sBuffer, pdwRoundKey, tBuffer);

			System.arraycopy(tBuffer, 0, encrypt, i*SEED_BLOCK_SIZE, tBuffer.length);
		}
		return Base64.encodeBase64String(encrypt);
	}
	public static String decrypt(String data,byte[] key,  String charset)throws UnsupportedEncodingException	{
		int[] pdwRoundKey = new int[32];
		SEED128.SeedRoundKey(pdwRoundKey, key);
		
		// The decoded bytes are overwritten block by block with plaintext before padding removal.
		byte[] decrypt=Base64.decodeBase64(data);
		int blockCount = decrypt.length/SEED_BLOCK_SIZE;
		
		for(int i=0; i<blockCount; i++)
		{
			byte[] sBuffer = new byte[SEED_BLOCK_SIZE];
			byte[] tBuffer = new byte[SEED_BLOCK_SIZE];
			System.arraycopy(decrypt, i*SEED_BLOCK_SIZE, sBuffer, 0, SEED_BLOCK_SIZE);

			SEED128.SeedDecrypt(sBuffer, pdwRoundKey, tBuffer);

			System.arraycopy(tBuffer, 0, decrypt, i*SEED_BLOCK_SIZE, tBuffer.length);
		}
		// The charset must match the one used in encrypt, or multi-byte text will decode
		// differently.
		if(charset==null)
			return new String(BlockPadding.getInstance().removePadding(decrypt, SEED_BLOCK_SIZE));
		else
			return new String(BlockPadding.getInstance().removePadding(decrypt, SEED_BLOCK_SIZE),charset);
	}
	
	public static String decrypt(String data)	throws UnsupportedEncodingException
	{
		return decrypt(data,_Seed._key,null);
	}
	public static String encrypt(String data)throws UnsupportedEncodingException
	{
		return encrypt(data,_Seed._key,null);
	}
	private static class _Seed
	{
		final static byte[] _key=Base64.decodeBase64("AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=");
	}
	
	public static void main(String args[])
	{
		try
		{
			// Test key of bytes 0..31. main round-trips mixed Korean and ASCII text with the
			// platform default charset.
			byte[] key=new byte[32];
			for(int i=0; i<key.length; i++)
			{
				key[i]=(byte)i;
			}
			String data="한글AASDFASG";
			data=encrypt(data,key,null);
			System.out.println(data);
			data=decrypt(data,key,null);
			System.out.println(data);
		}catch(Exception e)
		{
			System.out.println("E:"+e.getMessage());
		}
	}
}
