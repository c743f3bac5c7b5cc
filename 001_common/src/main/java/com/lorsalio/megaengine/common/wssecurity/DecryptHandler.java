/*
 * Contract for decrypting WS-Security encrypted content: an implementation registers its security
 * service, decrypts one EncryptedData into an InputStream, and decrypts the attachments handed
 * over by an iterator. The constants name the cipher algorithms an implementation may meet. These
 * are the XML Encryption identifiers for Triple DES and for AES in CBC mode at 128, 192 and 256
 * bits, plus plain seed128 and seed256 names. Every method declares only RuntimeException, so
 * failures are reported unchecked.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.ws.security.EncryptedData;

import java.io.InputStream;
import java.util.Iterator;

/**
 * The Element type means a whole XML element was replaced by the EncryptedData, and the Content
 * type means only its children were. Implementations can use this type to decide where the
 * decrypted bytes go back.
 */
public interface DecryptHandler {
	
	/** TRIPLEDES_CBC_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc" */ 
	public static final String TRIPLEDES_CBC_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
	/** AES_CBC_128_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes128-cbc" */ 
	public static final String AES_CBC_128_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
	/** AES_CBC_192_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes192-cbc" */ 
	public static final String AES_CBC_192_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
	/** AES_CBC_256_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes256-cbc" */
	public static final String AES_CBC_256_ALGORITHM_URL = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

	/** SEED_CBC_128_ALGORITHM_URL = "seed128" */
	public static final String SEED_CBC_128_ALGORITHM_URL = "seed128";
	/** SEED_CBC_256_ALGORITHM_URL = "seed256" */
	public static final String SEED_CBC_256_ALGORITHM_URL = "seed256";


	/** ENCRYPTED_DATA_ELEMENT_TYPE = "http://www.w3.org/2001/04/xmlenc#Element" */
	public static final String ENCRYPTED_DATA_ELEMENT_TYPE = "http://www.w3.org/2001/04/xmlenc#Element";
	/** ENCRYPTED_DATA_CONTENT_TYPE = "http://www.w3.org/2001/04/xmlenc#Content" */
	public static final String ENCRYPTED_DATA_CONTENT_TYPE = "http://www.w3.org/2001/04/xmlenc#Content";

	/**
	 * add security service factory
	 */
	public void registSecurityService() throws RuntimeException;

	/**
	 * do decrypt
	 * 
	 * @param encryptData
	 * @return
	 * @throws RuntimeException
	 */
	public InputStream doDecrypt(EncryptedData encryptData) throws RuntimeException;

	/**
	 * do decrypt for attachments
	 * 
	 * @param itAttachments
	 */
	public void doDecryptForAttachments(Iterator<Attachment> itAttachments);

}
