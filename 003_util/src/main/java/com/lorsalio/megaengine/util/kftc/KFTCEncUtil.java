/*
 * Produces a fixed-length encoded string from an organisation code, a sender id, the string
 * DateUtil returns for pattern yyMMdd, and the first six characters of a password. Characters are
 * first turned into table indices through column 0 of key_table. The two index arrays are then
 * added position by position modulo ENC_MAX_VALUE, and each sum is mapped back through column 1.
 * encrypt chains these steps, and main prints sample outputs.
 */
package com.lorsalio.megaengine.util.kftc;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.logging.Logger;

public class KFTCEncUtil
{
	static final int ENC_MAX_VALUE = 36;
	static final Logger logger = LoggerFactory.getLogger(KFTCEncUtil.class);
	
	static final byte[][] key_table = {
		{ -1, 57 }, { -1, 56 }, { -1, 55 }, { -1, 54 }, { -1, 53 },
		{ -1, 52 }, { -1, 51 }, { -1, 50 }, { -1, 49 }, { -1, 48 }, 
		{ -1, 90 }, { -1, 89 }, { -1, 88 }, { -1, 87 }, { -1, 86 },
		{ -1, 85 }, { -1, 84 }, { -1, 83 }, { -1, 82 }, { -1, 81 }, 
		{ -1, 80 }, { -1, 79 }, { -1, 78 }, { -1, 77 }, { -1, 76 },
		{ -1, 75 }, { -1, 74 }, { -1, 73 }, { -1, 72 }, { -1, 71 }, 
		{ -1, 70 }, { -1, 69 }, { -1, 68 }, { -1, 67 }, { -1, 66 },
		{ -1, 65 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, 
		{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
		{ -1, -1 }, { -1, -1 }, { -1, -1 }, { 9, -1 }, { 8, -1 }, { 7, -1 }, 
		{ 6, -1 }, { 5, -1 }, { 4, -1 }, { 3, -1 }, { 2, -1 },
		{ 1, -1 }, { 0, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, 
		{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 35, -1 },
		{ 34, -1 }, { 33, -1 }, { 32, -1 }, { 31, -1 }, { 30, -1 }, 
		{ 29, -1 }, { 28, -1 }, { 27, -1 }, { 26, -1 }, { 25, -1 },
		{ 24, -1 }, { 23, -1 }, { 22, -1 }, { 21, -1 }, { 20, -1 }, 
		{ 19, -1 }, { 18, -1 }, { 17, -1 }, { 16, -1 }, { 15, -1 },
		{ 14, -1 }, { 13, -1 }, { 12, -1 }, { 11, -1 }, { 10, -1 } 
	};
	
	static public byte[] encode(String text)
	{
		// Each upper-cased byte, in the platform default charset, is used directly as a row index.
		// A character whose byte value is negative or at least key_table.length throws
		// ArrayIndexOutOfBoundsException.
		byte[] plain = text.toUpperCase().getBytes();
		byte[] encoded = new byte[plain.length];
		
		for(int i=0; i<plain.length; i++)
		{
			encoded[i] = key_table[plain[i]][0];
		}
		
		return encoded;
	}
	
	// The result is written back into the key array, which is returned.
	static public byte[] encode(byte[] data, byte[] key)
	{
		byte[] result = new byte[data.length];
		
		for(int i=0; i<data.length; i++)
		{
			// For example, data 20 and key 30 sum to 50, and 50 % 36 is 14, so row 14 of key_table
			// gives the output byte. The loop runs over data.length, so key must be at least as
			// long as data.
			result[i] = (byte) ((data[i] +key[i]) %ENC_MAX_VALUE);
			key[i] = key_table[result[i]][1];
		}
		
		return key;
	}
	
	public static String encrypt(String orgCd, String sender, String password) 
	{
		if (orgCd == null || orgCd.trim().length() == 0)
		{
			return "";
		}
		
		if (password == null || password.trim().length() == 0)
		{
			return "";
		}
		
		try {
			// A password shorter than six characters makes substring throw, and the catch below
			// turns that into a null result.
			String plain_key = password.substring(0, 6);
			
			// Built from the first and last characters of orgCd, the date string, and the sender
			// upper-cased and padded with Z to exactly eight characters. With a six-character date
			// this is 16 characters.
			String plain_data = orgCd.substring(0, 1) + orgCd.substring(orgCd.length() - 1) + DateUtil.getDateFormat("yyMMdd") + (sender + "ZZZZZZZZ").toUpperCase().substring(0, 8);

			// Repeats the six key characters out to sixteen: "123456" becomes "1234561234561234".
			String plain_key_exp = plain_key + plain_key + plain_key.substring(0, 4);
			
			byte[] b_key = encode(plain_key_exp);
			byte[] b_data = encode(plain_data);

			// b_key is passed as data and b_data as key, so the array returned is the overwritten
			// b_data, decoded with the default charset.
			return new String(encode(b_key, b_data));

		} catch (Exception e) 
		{
			e.printStackTrace();			
			return null;
		}
	}
	
	/**
	 * Prints one direct table encoding and one encrypt result for fixed sample inputs.
	 */
	public static void main(String[] args) 
	{
		byte[] plain = encode("1234561234561234");
		byte[] key = encode("02140202Testuser");
		
		System.out.println(new String(encode(plain, key)));
		
		String encStr = encrypt("000000022", "Testuserabc", "1234561234561234"); 

		System.out.println("Enc [" + encStr + "]");
	}
}
