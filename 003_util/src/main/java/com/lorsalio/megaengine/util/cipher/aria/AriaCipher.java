/*
 * Encrypts and decrypts with the ARIA block cipher, one 16-byte block at a time. Input is padded
 * by BlockPadding, and each block goes through an ARIA engine sized from the key length. Each
 * result is written back over the same array. The String methods return Base64 text and read
 * Base64 text back. The byte-array doEncrypt(byte[]) and doDecrypt(byte[]) work on raw ciphertext
 * with the built-in key from _Aria. A null charset means the platform default charset. main is a
 * command-line tool that encrypts or decrypts its first argument.
 */
package com.lorsalio.megaengine.util.cipher.aria;

import com.lorsalio.megaengine.util.cipher.padding.BlockPadding;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class AriaCipher {
	/**
	 * Block length in bytes. The padding, the block loop and the engine calls all work in this
	 * unit.
	 */
	private static final int ARIA_BLOCK_SIZE=16;

	/**
	 * Converts the string with the given charset, pads it and passes it to doEncrypt with the
	 * caller's key. If the key is null, doEncrypt switches to the built-in key.
	 */
	public static String encrypt(String data,byte[] key, String charset)throws UnsupportedEncodingException, InvalidKeyException
	{
		byte[] encrypt=null;
		if(charset==null)
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(),ARIA_BLOCK_SIZE);
		else
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(charset),ARIA_BLOCK_SIZE);
		return doEncrypt(encrypt,key);
	}
	/**
	 * Same steps as the three-argument form, but it always uses the built-in key.
	 */
	public static String encrypt(String data, String charset)throws UnsupportedEncodingException, InvalidKeyException
	{
		byte[] encrypt=null;
		if(charset==null)
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(),ARIA_BLOCK_SIZE);
		else
			encrypt= BlockPadding.getInstance().addPadding(data.getBytes(charset),ARIA_BLOCK_SIZE);
		return doEncrypt(encrypt,_Aria._key);
	}

	/**
	 * Returns raw ciphertext bytes rather than Base64, so its output can be passed to
	 * doDecrypt(byte[]).
	 */
	public static byte[] doEncrypt(byte[] data) throws UnsupportedEncodingException, InvalidKeyException 
	{
		byte[] encrypt= BlockPadding.getInstance().addPadding(data,ARIA_BLOCK_SIZE);
		// The engine takes the key length in bits: a 32-byte key gives 32 << 3 = 256.
		ARIA engine = new ARIA( _Aria._key.length << 3 );
	    engine.setKey( _Aria._key );
	    engine.setupEncRoundKeys(); // Key Expansion for Encryption
	    // Integer division means that any bytes after the last full 16-byte block are not
	    // encrypted.
	    int blockCount = encrypt.length/ARIA_BLOCK_SIZE;
		
		for(int i=0; i<blockCount; i++)
		{
			byte[] buffer = new byte[ARIA_BLOCK_SIZE];
			// Each block is copied out, encrypted and copied back to the same offset, so the
			// padded array turns into the ciphertext in place.
			System.arraycopy(encrypt, i*ARIA_BLOCK_SIZE, buffer, 0, ARIA_BLOCK_SIZE);
			buffer = engine.encrypt(buffer,0);
			System.arraycopy(buffer, 0, encrypt, i*ARIA_BLOCK_SIZE, buffer.length);
		}
		return encrypt;
	}

	/**
	 * A null key selects the built-in key. The result is Base64 text.
	 */
	public static String doEncrypt(byte[] data, byte[] key)throws UnsupportedEncodingException, InvalidKeyException 
	{
		if(key==null) key=_Aria._key;
		byte[] encrypt= BlockPadding.getInstance().addPadding(data,ARIA_BLOCK_SIZE);
		ARIA engine = new ARIA( key.length << 3 );
	    engine.setKey( key );
	    engine.setupEncRoundKeys(); // Key Expansion for Encryption

	    int blockCount = encrypt.length/ARIA_BLOCK_SIZE;
		
		for(int i=0; i<blockCount; i++)
		{
			byte[] buffer = new byte[ARIA_BLOCK_SIZE];
			System.arraycopy(encrypt, i*ARIA_BLOCK_SIZE, buffer, 0, ARIA_BLOCK_SIZE);
			buffer = engine.encrypt(buffer,0);
			System.arraycopy(buffer, 0, encrypt, i*ARIA_BLOCK_SIZE, buffer.length);
		}
		return Base64.encodeBase64String(encrypt);
	}
	
	public static String decrypt(String data, String charset) throws UnsupportedEncodingException, InvalidKeyException
	{
		// Null or empty input returns an empty string before any decoding or cipher work.
		if(StringUtils.isEmpty(data)) return "";
		return decrypt(data,_Aria._key,charset);
	}


	/**
	 * Overwrites the caller's array with plaintext blocks and then strips the padding. Null input
	 * returns null.
	 */
	public static byte[] doDecrypt(byte[] data) throws InvalidKeyException
	{
		if(data==null) return null;
		ARIA engine = new ARIA( _Aria._key.length << 3 );
	    engine.setKey( _Aria._key );
	    // Decryption uses the decryption round keys, set up after setKey in the same order as the
	    // encrypt path.
	    engine.setupDecRoundKeys(); // Key Expansion for Decryption

	    int blockCount = data.length/ARIA_BLOCK_SIZE;
		
		for(int i=0; i<blockCount; i++)
		{
			byte[] buffer=new byte[ARIA_BLOCK_SIZE];
			System.arraycopy(data, i*ARIA_BLOCK_SIZE, buffer, 0, ARIA_BLOCK_SIZE);
			buffer = engine.decrypt(buffer,0);
			System.arraycopy(buffer, 0, data, i*ARIA_BLOCK_SIZE, buffer.length);
		}
	    return BlockPadding.getInstance().removePadding(data, ARIA_BLOCK_SIZE);
	}
	
	public static String decrypt(String data,byte[] key,  String charset)throws UnsupportedEncodingException, InvalidKeyException
	{
		if(key==null) key=_Aria._key;
		// If Base64 decoding returns null, this throws InvalidKeyException with the input text in
		// the message.
		byte[] decrypt=Base64.decodeBase64(data);
		if(decrypt==null) throw new InvalidKeyException("["+data+"] is not decrpytion Error !!!");
		
		ARIA engine = new ARIA( key.length << 3 );
	    engine.setKey( key);
	    engine.setupDecRoundKeys(); // Key Expansion for Decryption
	    
	    int blockCount = decrypt.length/ARIA_BLOCK_SIZE;
		
		for(int i=0; i<blockCount; i++)
		{
			byte[] buffer=new byte[ARIA_BLOCK_SIZE];
			System.arraycopy(decrypt, i*ARIA_BLOCK_SIZE, buffer, 0, ARIA_BLOCK_SIZE);
			buffer = engine.decrypt(buffer,0);
			System.arraycopy(buffer, 0, decrypt, i*ARIA_BLOCK_SIZE, buffer.length);
		}
		// The charset must match the one used to encrypt, or multi-byte text will not come back
		// the same.
		if(charset==null)
			return new String(BlockPadding.getInstance().removePadding(decrypt, ARIA_BLOCK_SIZE));
		else
			return new String(BlockPadding.getInstance().removePadding(decrypt, ARIA_BLOCK_SIZE),charset);
	}
	
	public static void main(String args[])
	{
		try
		{
			byte[] key=null;
			String data="";
			int mode=0;
			// With no arguments, the method prints usage and stops.
			if(args ==null || args.length<=0) 
			{
				System.out.println("Usage : AriaCipher [aaaa] [enc or dec]");
				return;
			}else
				data=args[0];
			
			// Any second argument other than "enc" (case-insensitive) selects decryption. With
			// only one argument, mode stays 0 and the input is encrypted.
			if(args.length>1 && args[1]!=null)
			{
				if(args[1].equalsIgnoreCase("enc"))
					mode=0;
				else
					mode=1;
			}
			switch(mode)
			{
				case 1:
					// key is still null at this point, so both branches use the built-in key.
					String conv_data=decrypt(data,key!=null?key:_Aria._key,null);
					System.out.println(data+":"+conv_data);
					break;
				default:
					conv_data=encrypt(data,key!=null?key:_Aria._key,null);
					System.out.println("Input Data ["+data+"] ---> ${ENC}{"+conv_data+"}");
					break;
			}
		}catch(Exception e)
		{
			System.out.println("ERROR :"+e.getMessage());
		}
	}
	/**
	 * Holds the built-in key, decoded from Base64 when this nested class is first used.
	 */
	private static class _Aria
	{
		final static byte[] _key=Base64.decodeBase64("AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=");
	}
}
