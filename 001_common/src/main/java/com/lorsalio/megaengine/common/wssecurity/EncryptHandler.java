/*
 * Declares the encrypting side: turn a stream or an attachment into EncryptedData, and build a
 * Security header covering the attachments. The algorithm URI constants are the XML Encryption
 * identifiers that DecryptHandlerImpl.findAlgorithm also matches.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.ws.security.EncryptedData;
import com.mobicware.ws.security.Security;

import java.io.InputStream;
import java.util.Iterator;

public interface EncryptHandler{
	
	public static final String TRIPLEDES_CBC_ALGORITHM_URL="http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
	public static final String AES_CBC_128_ALGORITHM_URL="http://www.w3.org/2001/04/xmlenc#aes128-cbc";
	public static final String AES_CBC_192_ALGORITHM_URL="http://www.w3.org/2001/04/xmlenc#aes192-cbc";
	public static final String AES_CBC_256_ALGORITHM_URL="http://www.w3.org/2001/04/xmlenc#aes256-cbc";
	
	
	/**
	 * These are the XML Encryption Type values. Element means the whole element was encrypted, and
	 * Content means only its children.
	 */
	public static final String ENCRYPTED_DATA_ELEMENT_TYPE="http://www.w3.org/2001/04/xmlenc#Element";
	public static final String ENCRYPTED_DATA_CONTENT_TYPE="http://www.w3.org/2001/04/xmlenc#Content";
	
	public static final int SYMMETRIC_KEY_LENGTH_128=128;
	

	/**
	 * input 스트림을 Encrypt
	 * @param is
	 * @return EncryptedData
	 * @throws RuntimeException
	 */
	public EncryptedData doEncrypt(InputStream is) throws RuntimeException;
	
	/**
	 * Attachment 을 Encrypt
	 * @param attach
	 * @return EncryptedData
	 * @throws RuntimeException
	 */
	public EncryptedData doEncryptForAttach(Attachment attach) throws RuntimeException;
	
	/**
	 * SecurityHeader 작성
	 * @param attachments
	 * @return Security
	 * @throws SecurityRuntimeException
	 */
	public Security createSecurityHeader(Iterator<Attachment> attachments) throws SecurityRuntimeException;

}
