/*
 * Default implementation that encrypts message bytes with the certificate's public key and
 * decrypts them with the user private key, passing ciphertext as Base64 bytes. Its signing and
 * enveloping operations return null.
 */
package com.lorsalio.megaengine.util.pki;

import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.process.session.Session;

import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;

/**
 * 개인용 PKI유틸클래스 간단한 PKI처리를 지원한다.
 * 
 */
public class PkiInfo extends AbstractPkiInfo {
	public PkiInfo(String userCertificate, byte[] userPrivateKey, String privateKeyPassword, String singCertificate, byte[] signPrivateKey, String signPrivateKeyPassword,
			String issuerType) throws Exception {
		super(userCertificate, userPrivateKey, privateKeyPassword, singCertificate, signPrivateKey, signPrivateKeyPassword, issuerType);
	}

	@Override
	public byte[] encrypt(byte[] plainMsg) throws Exception {
		try {
			
			// The output is Base64-encoded, so decrypt expects Base64 input, and the result is
			// longer than the raw cipher bytes.
			byte[] cipherMsg = PkiUtil.encrypt(plainMsg, publicKey);
			
			return Base64.encodeBase64(cipherMsg);
		} catch (Exception e) {
			// Errors are logged at SEVERE and then rethrown unchanged, so callers still receive
			// the original exception.
			logger.severe("[AbstractPkiInfo] Encrypt Error :" + e.getMessage()); //$NON-NLS-1$
			throw e;
		}
	}

	@Override
	public byte[] decrypt(byte[] encryptMsg) throws Exception {
		try {
			byte[] cipherMsg = Base64.decodeBase64(encryptMsg);
			return PkiUtil.decrypt(cipherMsg, privateKey);
		} catch (Exception e) {
			logger.severe("[AbstractPkiInfo] Decrypt Error :" + e.getMessage()); //$NON-NLS-1$
			throw e;
		}
	}

	@Override
	public String getPrivateKeyPwd() {
		return pkPassword;
	}

	@Override
	public String getSignPrivateKeyPwd() {
		return signPkPassword;
	}
	
	@Override
	public byte[] getByteCerficate() throws Exception {
		return getX509Cert().getEncoded();
	}

	@Override
	public byte[] getBytePrivateKey(){
		// getPrivateKey returns null when no key was supplied, and getEncoded then throws a
		// NullPointerException.
		return getPrivateKey().getEncoded();
	}

	@Override
	public byte[] getByteSignCerficate()throws Exception{
		return getX509SignCert().getEncoded();
	}
	
	@Override
	public byte[] getByteSignPrivateKey(){
		return getSignPrivateKey().getEncoded();
	}


	/**
	 * Returns null for every input; callers must treat a null stream as no result.
	 */
	@Override
	public InputStream signAndEnveloped(InputStream inputStream, Session session) throws Exception {
		return null;
	}

	@Override
	public InputStream unSignAndUnEveloped(InputStream inputStream, Session session) throws Exception {
		return null;
	}

	@Override
	public Iterator<Attachment> encryptAttach(Iterator<Attachment> attachements, Session session) {
		return null;
	}

}
