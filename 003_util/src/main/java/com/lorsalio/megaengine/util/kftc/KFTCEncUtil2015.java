/*
 * A variant of the parent's encrypt that uses the whole organisation code and a seven-character
 * sender field, while reusing the inherited table encoding. Because it is static, this encrypt
 * hides rather than overrides the parent method, so the class named in the call decides which
 * layout is used.
 */
package com.lorsalio.megaengine.util.kftc;

import com.lorsalio.megaengine.util.date.DateUtil;

public class KFTCEncUtil2015 extends KFTCEncUtil
{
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
			String plain_key = password.substring(0, 6);
			
			// Data is orgCd, then the date string, then the sender padded with Z to seven
			// characters. With a three-character orgCd such as "GSS" and a six-character date,
			// this is 16 characters, the same length as the expanded key. A shorter orgCd makes
			// the data shorter than the key, and the resulting index error is caught and returned
			// as null.
			String plain_data = orgCd + DateUtil.getDateFormat("yyMMdd") + (sender + "ZZZZZZZZ").toUpperCase().substring(0, 7);

			String plain_key_exp = plain_key + plain_key + plain_key.substring(0, 4);
			
			byte[] b_key = encode(plain_key_exp);
			byte[] b_data = encode(plain_data);

			return new String(encode(b_key, b_data));

		} catch (Exception e) 
		{
			e.printStackTrace();			
			return null;
		}
	}
	
	/**
	 * Prints a direct encoding, then the results of this class's and the parent's encrypt for the
	 * same inputs, so the two layouts can be compared.
	 */
	public static void main(String[] args) 
	{
		byte[] plain = encode("1234561234561234");
		byte[] key = encode("GSS190426ACMECOR");
		
		String encStr3 = new String(encode(plain, key));
		System.out.println("Length : ["+ encStr3.length() +"] encStr3 [" + encStr3 + "]");
				
		String encStr = encrypt("GSS", "ACMECORINSU", "1234561234561234"); 		
		System.out.println("Length : ["+ encStr.length() +"] encStr [" + encStr + "]");
		
		String encStr2 = KFTCEncUtil.encrypt("GSS", "ACMECORINSU", "1234561234561234"); 		
		System.out.println("Length : ["+ encStr2.length() +"] encStr2 [" + encStr2 + "]");
	}
}
