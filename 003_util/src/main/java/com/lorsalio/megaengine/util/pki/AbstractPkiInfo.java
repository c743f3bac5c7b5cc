/*
 * Holds a user certificate with its key pair, plus a signing certificate with its own key pair,
 * and leaves the actual encryption, decryption and signing to subclasses. The constructor builds
 * every certificate and key object once. The signing fields fall back to the user fields when no
 * signing material is given, so in that case the sign getters return the user certificate and
 * keys. convertMsg is the shared entry point for message bodies: it keeps a leading header
 * unchanged, passes only the region after it through the subclass's encrypt or decrypt, then joins
 * the two.
 */
package com.lorsalio.megaengine.util.pki;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.process.session.Session;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * 개인용 PKI유틸클래스 간단한 PKI처리를 지원한다.
 * 
 */
public abstract class AbstractPkiInfo {
	protected static Logger logger = LoggerFactory.getLogger(AbstractPkiInfo.class); //$NON-NLS-1$

	/**
	 * Identifier set only through setPkiId after construction; the constructor leaves it null.
	 */
	String pkiId;

	// 사용자 인증서
	X509Certificate x509Cert;
	PublicKey publicKey;
	// 사용자 개인 암호화키
	PrivateKey privateKey;

	// 서명 인증서
	X509Certificate x509SignCert;

	// 서명용 공개키
	PublicKey signPublicKey;
	// 서명용 비밀키
	PrivateKey signPrivateKey;

	// 인증서 발급기관 유형
	String issuerType;
	// 사용자 개인 암호화키에 대한 패스워드
	String pkPassword;
	String signPkPassword;
	// PKI에서 사용될 알고리즘
	public final static String ALGORITHM = "RSA"; //$NON-NLS-1$

	public AbstractPkiInfo() {
	};

	/**
	 * Requires a certificate string, while both private keys are optional, so an instance built
	 * from a certificate alone still exposes the public key but holds null private keys.
	 */
	public AbstractPkiInfo(String userCertificate, byte[] userPrivateKey, String privateKeyPassword, String singCertificate, byte[] signPrivateKey, String signPrivateKeyPassword, String issuerType)
			throws Exception {
		// PK를 설정하지 않더라도 X509만 설정되면 사용가능하도록 함 
		x509Cert = PkiUtil.generateX509Certificate(userCertificate);
		publicKey = x509Cert.getPublicKey();
		
		if(userPrivateKey!=null){
			privateKey = PkiUtil.generatePrivateKey(userPrivateKey, privateKeyPassword);
		}
		
		// A null or empty signing certificate means the user certificate also serves as the
		// signing certificate.
		if (StringUtils.isEmpty(singCertificate)) {
			x509SignCert = x509Cert;
			signPublicKey = publicKey;
		} else {
			x509SignCert = PkiUtil.generateX509Certificate(singCertificate);
			signPublicKey = x509SignCert.getPublicKey();
		}
		
		//싸인용 개인키가 있는경우 별도 설정해주고 없으면 기본 개인키로 동작
		if(signPrivateKey!=null){
			this.signPrivateKey = PkiUtil.generatePrivateKey(signPrivateKey, signPrivateKeyPassword);
		}else{
			// If no user private key was supplied either, this stays null as well.
			this.signPrivateKey = privateKey;
		}

		// Passwords are stored as given so that subclasses can return them from getPrivateKeyPwd
		// and getSignPrivateKeyPwd.
		this.pkPassword = privateKeyPassword;
		this.signPkPassword = signPrivateKeyPassword;

		this.issuerType = issuerType;
	}

	public abstract byte[] encrypt(byte[] plainMsg) throws Exception;

	public abstract byte[] decrypt(byte[] encryptMsg) throws Exception;

	public abstract String getPrivateKeyPwd();
	
	public abstract String getSignPrivateKeyPwd();

	public abstract byte[] getByteCerficate() throws Exception;

	public abstract byte[] getBytePrivateKey() throws Exception;
	public abstract byte[] getByteSignCerficate() throws Exception;

	public abstract byte[] getByteSignPrivateKey() throws Exception;

	public abstract InputStream signAndEnveloped(InputStream inputStream, Session session) throws Exception;

	public abstract Iterator<Attachment> encryptAttach(Iterator<Attachment> attachements, Session session);


	public abstract InputStream unSignAndUnEveloped(InputStream inputStream, Session session) throws Exception;

	public byte[] convertEncrpytMsg(byte[] reqByte, int encryptOffset, int encryptLength, Charset charset) throws Exception {
		return convertMsg(true, reqByte, encryptOffset, encryptLength, charset);
	}

	public byte[] convertDecrpytMsg(byte[] reqByte, int encryptOffset, int encryptLength, Charset charset) throws Exception {
		return convertMsg(false, reqByte, encryptOffset, encryptLength, charset);
	}

	/**
	 * Splits the message at encryptOffset: the bytes before it are copied unchanged as a header,
	 * and the region after it is converted. A negative encryptLength converts everything to the
	 * end; otherwise exactly encryptLength bytes are taken, and any bytes after offset plus length
	 * are left out of the result. Example: a 10-byte message with offset 4 and length -1 gives a
	 * 4-byte header and a 6-byte body; if encrypt turns the body into 8 bytes, the result is 12
	 * bytes.
	 */
	public byte[] convertMsg(boolean isEncrypt, byte[] reqByte, int encryptOffset, int encryptLength, Charset charset) throws Exception {
		byte[] mergeMsg = null;
		// A null message, or one no longer than the header, is returned as is without calling
		// encrypt or decrypt.
		if (reqByte != null && reqByte.length > encryptOffset) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(" Orgin Msg [" + new String(reqByte, charset) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// 요청 헤더
			byte[] header = new byte[encryptOffset];
			System.arraycopy(reqByte, 0, header, 0, header.length);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(" Header Msg [" + new String(header, charset) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			byte[] convertMsg = null;
			if (encryptOffset >= 0) {
				byte[] orginMsg = null;

				if (encryptLength < 0) {
					orginMsg = new byte[reqByte.length - encryptOffset];
					System.arraycopy(reqByte, encryptOffset, orginMsg, 0, orginMsg.length);
				} else {
					orginMsg = new byte[encryptLength];
					System.arraycopy(reqByte, encryptOffset, orginMsg, 0, encryptLength);
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(" Before Convert Msg [" + new String(orginMsg, charset) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (isEncrypt) {
					convertMsg = encrypt(orginMsg);
				} else {
					convertMsg = decrypt(orginMsg);
				}

				mergeMsg = new byte[header.length + convertMsg.length];

				System.arraycopy(header, 0, mergeMsg, 0, header.length);
				System.arraycopy(convertMsg, 0, mergeMsg, header.length, convertMsg.length);

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(" After Convert Msg [" + new String(mergeMsg, charset) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			return mergeMsg;
		} else {
			return reqByte;
		}
	}

	public X509Certificate getX509Cert() {
		return x509Cert;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getX509SignCert() {
		return x509SignCert;
	}

	public PublicKey getSignPublicKey() {
		return signPublicKey;
	}

	public PrivateKey getSignPrivateKey() {
		return signPrivateKey;
	}

	/**
	 * Defaults to false; subclasses may override it.
	 */
	public boolean isApplyWSSecurity() {
		return false;
	}

	public void setPkiId(String pkiId) {
		this.pkiId = pkiId;
	}

	public String getPkiId() {
		return pkiId;
	}
}
