/*
 * Reads an incoming WS-Security header, then decrypts the message parts and attachments it
 * describes. registSecurityService must run first. It collects certificate keys into
 * clientPublicKeyMap and clientPublicKey, unwraps the RSA-encrypted symmetric key, records the
 * EncryptedData Ids and attachment cids, and checks the XML signature and its reference digest.
 * doDecrypt and doDecryptForAttachments then read that state and decrypt with symmetricKey. Fields
 * are filled and never cleared in this class, so an instance holds the state of the header it was
 * built with. Most failures surface as SecurityRuntimeException, though some certificate errors
 * are only logged.
 */
package com.lorsalio.megaengine.common.wssecurity;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.cipher.CipherUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.pki.PkiUtil;
import com.lorsalio.megaengine.util.pki.PublicKeyManager;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.lorsalio.megaengine.util.xml.XomUtil;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.core.xom.extensible.ElementExtension;
import com.mobicware.process.runtime.variable.Attachment;
import com.mobicware.ws.security.BinarySecurityToken;
import com.mobicware.ws.security.CanonicalizationMethod;
import com.mobicware.ws.security.CipherData;
import com.mobicware.ws.security.CipherValue;
import com.mobicware.ws.security.DataReference;
import com.mobicware.ws.security.DigestMethod;
import com.mobicware.ws.security.EncryptedData;
import com.mobicware.ws.security.EncryptedKey;
import com.mobicware.ws.security.KeyIdentifier;
import com.mobicware.ws.security.KeyInfo;
import com.mobicware.ws.security.Reference;
import com.mobicware.ws.security.ReferenceList;
import com.mobicware.ws.security.Security;
import com.mobicware.ws.security.SecurityTokenReference;
import com.mobicware.ws.security.Signature;
import com.mobicware.ws.security.SignatureMethod;
import com.mobicware.ws.security.SignedInfo;
import com.mobicware.ws.security.Timestamp;
import com.mobicware.ws.security.Transforms;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class DecryptHandlerImpl extends AbstractLoggerHandler implements DecryptHandler {

	/**
	 * The Security header being read. Only the two-argument constructor sets it, and every search
	 * method reads it.
	 */
	Security securiyContext;
	/**
	 * Private key from PublicKeyManager; searchEncryptedKey uses it to unwrap the EncryptedKey
	 * cipher value into symmetricKey.
	 */
	PrivateKey privateKey;
	/**
	 * Holds the first accepted certificate key. searchSignature falls back to it when KeyInfo
	 * names no token held in clientPublicKeyMap.
	 */
	PublicKey clientPublicKey; // Encrypt,sig
	PublicKey clientSignPublicKey; // Sig Public
	/**
	 * Holds EncryptedKey ReferenceList Ids with any leading '#' removed. doDecrypt decrypts only
	 * EncryptedData whose wsu:Id appears here.
	 */
	ArrayList<String> referenceListArray = new ArrayList<String>(2);
	/**
	 * Certificate keys keyed by token Id, so a signature's SecurityTokenReference URI can select
	 * one.
	 */
	Map<String, PublicKey> clientPublicKeyMap = new HashMap<String, PublicKey>();

	/**
	 * Holds the Created and Expires text of wsu:Timestamp. It is only stored here.
	 */
	String createdTimestamp;
	String expiresTimestamp;

	/**
	 * Holds the symmetric key from searchEncryptedKey. It stays null when the header has no
	 * EncryptedKey cipher value, and both decrypt methods pass it on as it is.
	 */
	byte[] symmetricKey = null;
	Timestamp timestamp;

	private String canonicalAlgorithm;
	private String signaturelAlgorithm;
	/**
	 * Maps each attachment cid to its EncryptedData Type, MimeType, Algorithm and cid. It stays
	 * null when the header has no EncryptedData children, and then doDecryptForAttachments does
	 * nothing.
	 */
	HashMap<String, Properties> attachEcryptedDataMap = null;

	public DecryptHandlerImpl() {
		privateKey = PublicKeyManager.getInstance().getPrivateKey();
	}

	/**
	 * Loads the private key as the no-argument constructor does, and also binds the header and
	 * logger this instance works on.
	 */
	public DecryptHandlerImpl(Security securityEE, Logger logger) {
		this.securiyContext = securityEE;
		privateKey = PublicKeyManager.getInstance().getPrivateKey();
		setLogger(logger);
	}

	/**
	 * Token keys are gathered before searchSignature runs, so its KeyInfo lookup and default key
	 * can find them.
	 */
	@Override
	public void registSecurityService() throws SecurityRuntimeException {

		// Timestamp
		searchTimeStamp();

		// BinarySecurityToken

		BinarySecurityToken bstEE = this.securiyContext.getBinarySecurityTokenElement();
		// Only a token whose ValueType is X509v3 is read here; other tokens are ignored without an
		// error.
		if (bstEE != null) {
			if ((bstEE.getValeType() != null) && (bstEE.getValeType()
					.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#X509v3"))) {

				this.searchBinarySecurityToken(bstEE);

			}
		}

		if (this.securiyContext.getEncryptedKeyElement() != null) {
			this.searchEncryptedKey(this.securiyContext.getEncryptedKeyElement());
		}

		// Each EncryptedData directly under Security describes an encrypted MIME attachment
		// reached through a cid CipherReference.
		EncryptedData[] attachEncryptedDatas = (EncryptedData[]) this.securiyContext
				.getChildElementExtensibles("http://www.w3.org/2001/04/xmlenc#", "EncryptedData", EncryptedData.class);
		if ((attachEncryptedDatas != null) && (attachEncryptedDatas.length > 0)) {
			this.attachEcryptedDataMap = new HashMap<String, Properties>();

			for (int i = 0; i < attachEncryptedDatas.length; i++) {

				EncryptedData attachEncryptedData = attachEncryptedDatas[i];

				Properties property = new Properties();
				if (attachEncryptedData.getAttribute("Type") != null) {
					property.put("Type", attachEncryptedData.getAttribute("Type"));
				}

				if (attachEncryptedData.getAttribute("MimeType") != null) {
					property.put("MimeType", attachEncryptedData.getAttribute("MimeType"));
				}

				String algorithm = attachEncryptedData.getEncryptionMethod().getEncryptionAlgorithm();
				if (StringUtil.isNotEmpty(algorithm)) {
					property.put("Algorithm", algorithm);
				}

				ElementExtension cipherReference = (ElementExtension) attachEncryptedData.getCipherData()
						.getChild("CipherReference");
				if ((cipherReference != null) && (cipherReference.getAttribute("URI") != null)) {
					// CID
					String cidURI = cipherReference.getAttribute("URI");
					// Only cid URIs are kept, keyed by the text after the prefix. For example
					// "cid:file1@host" gives "file1@host", which later matches a Content-ID of
					// "<file1@host>" once the brackets are removed.
					if (cidURI.startsWith("cid:")) {
						String fileName = cidURI.substring("cid:".length());
						property.put("cid", fileName);
						attachEcryptedDataMap.put(fileName, property);
					}
				}
			}
		}

		// Signature

		searchSignature();

	}

	/**
	 * Checks the signature over SignedInfo, then the digest of the element its Reference points
	 * to. A header with no Signature returns without any check.
	 */
	void searchSignature() {
		Signature signature = (Signature) securiyContext
				.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (signature != null) {

			SignedInfo signedInfo = (SignedInfo) signature
					.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");

			if (signedInfo == null) {
				throw new SecurityRuntimeException("SignatureInfo not found Error");
			}

			CanonicalizationMethod canonicalizationMethod = (CanonicalizationMethod) signedInfo
					.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			this.canonicalAlgorithm = canonicalizationMethod.getAttribute("Algorithm");

			SignatureMethod signatureMethod = (SignatureMethod) signedInfo
					.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod");
			this.signaturelAlgorithm = signatureMethod.getAttribute("Algorithm");

			// The default key is the first certificate accepted. A KeyInfo reference to a known
			// token Id overrides it.
			PublicKey publicKey = clientPublicKey;
			KeyInfo keyInfo = (KeyInfo) signature.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#",
					"KeyInfo");
			if (keyInfo != null) {
				publicKey = getPublicKeyBySecurityTokenReference(publicKey, keyInfo);
			}

			// Verification runs before the digest step, so a bad signature throws before the
			// referenced element is looked up.
			verifySignature(signature, signedInfo, publicKey);

			if (signedInfo != null) {

				// Only the Reference that getChildElementExtensible returns is digested.
				Reference reference = (Reference) signedInfo
						.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "Reference");
				if ((reference != null) && (reference.getAttribute("URI") != null)) {
					// A same-document URI such as "#Body-1" becomes the bare Id "Body-1".
					String id = reference.getAttribute("URI").trim();
					if (id.startsWith("#")) {
						id = id.substring(1);
					}

					// a quote would break out of the XPath string literal
					if (id.indexOf('\'') >= 0) {
						throw new SecurityRuntimeException("Invalid Reference URI [" + id + "]");
					}

					ElementExtensible findMessageDigestElement = null;
					try {
						// Matches an element with any attribute whose local name is Id, whatever
						// its namespace prefix.
						findMessageDigestElement = (ElementExtensible) this.securiyContext
								.evaluate("//*[@*[local-name()='Id']='" + id + "']");

						if (findMessageDigestElement == null) {
							throw new SecurityRuntimeException("Reference element not found [" + id + "]");
						}
					} catch (Exception e) {
						// This catch also receives the not-found exception thrown above and
						// rethrows it as a new exception with the same message.
						throw new SecurityRuntimeException(e.getMessage());
					}

					byte[] msg = XomUtil.toByteArray(findMessageDigestElement);

					Transforms transforms = (Transforms) reference
							.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "Transforms");

					// Transforms apply in document order, each one canonicalizing the previous
					// output; entries without an Algorithm are skipped.
					ElementExtensible[] transformArray = (transforms != null) ? transforms.getChildElementExtensibles() : null;
					if (transformArray != null) {
						for (ElementExtensible transform : transformArray) {
							String algorithmURI = transform.getAttribute("Algorithm");
							if (!StringUtils.isEmpty(algorithmURI)) {
								msg = transformByAlgorithm(algorithmURI, msg);
							}
						}
					}

					// DigestMethod
					String digestAlgorithm = searchDigestAlgorithm(reference
							.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "DigestMethod"));
					// A missing DigestMethod throws inside searchDigestAlgorithm before the
					// DigestValue is read.
					byte[] orignDigest = searchDigestValue(reference
							.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "DigestValue"));
					if ((orignDigest == null) || (orignDigest.length == 0)) {
						throw new SecurityRuntimeException("MessageDigestValue not found Error");
					}

					if ((msg != null) && (msg.length > 0)) {

						try {
							boolean valid = PkiUtil.verifyMessageDigest(digestAlgorithm, msg, orignDigest);
							if (!valid) {
								throw new SecurityRuntimeException("MessageDigestValue is not verify !!!..");
							}
						} catch (NoSuchAlgorithmException e) {
							throw new SecurityRuntimeException(e.getMessage());
						}

					}

				}
			}
		}
	}

	/**
	 * Returns the Base64-decoded DigestValue text. It returns null when the element or its text is
	 * missing, and the caller turns that into an exception.
	 */
	private byte[] searchDigestValue(ElementExtensible digestValueEE) {
		if ((digestValueEE != null) && (digestValueEE.getText() != null)) {
			return Base64.decodeBase64(digestValueEE.getText().getBytes());
		}
		return null;
	}

	/**
	 * Maps a digest URI to the name passed to PkiUtil.verifyMessageDigest. For example
	 * ".../xmlenc#sha256" gives "SHA256". A missing element, missing attribute or unlisted URI
	 * throws.
	 */
	private String searchDigestAlgorithm(ElementExtensible digestMethodEE) {
		if (digestMethodEE == null) {
			throw new SecurityRuntimeException("MessageDigest Element not found Error ");
		}

		DigestMethod digestMethod = (DigestMethod) digestMethodEE;
		String algorithmURI = digestMethod.getAttribute("Algorithm");

		if (algorithmURI == null) {
			throw new SecurityRuntimeException("MessageDigest Algorithm is not found at MessageDigest Element  ["
					+ algorithmURI + "]");
		}

		if (algorithmURI.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
			return "SHA1";
		}

		if (algorithmURI.equals("http://www.w3.org/2001/04/xmlenc#sha256")) {
			return "SHA256";
		}

		if (algorithmURI.equals("http://www.w3.org/2001/04/xmlenc#sha512")) {
			return "SHA512";
		}

		if (algorithmURI.equals("http://www.w3.org/2001/04/xmlenc#ripemd160")) {
			return "RIPEMD160";
		}

		throw new SecurityRuntimeException("Unknown MessageDigest Algorithm [" + algorithmURI + "]");
	}

	/**
	 * Canonicalizes msg by the transform URI. Any failure is rethrown with its message only.
	 */
	private byte[] transformByAlgorithm(String algorithmURI, byte[] msg) {

		byte[] c14Bytes = null;
		try {
			c14Bytes = PkiUtil.makeCanonicalizer(msg, algorithmURI);
		} catch (Exception ex) {
			throw new SecurityRuntimeException(ex.getMessage());
		}

		return c14Bytes;
	}

	/**
	 * Canonicalizes SignedInfo with exclusive C14N, hashes it with SHA1, and checks SignatureValue
	 * against that digest with publicKey. Every exception in the try block, the not-verified one
	 * included, is rethrown with its message only.
	 */
	void verifySignature(Signature signature, SignedInfo signedInfo, PublicKey publicKey) {
		ElementExtensible signatureValue = signature
				.getChildElementExtensible("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
		if (signatureValue == null) {
			throw new SecurityRuntimeException("SignatureValue not found Error");
		}

		if (signedInfo != null) {

			try {
				byte[] canonicalSignedInfo = PkiUtil.makeCanonicalizer(XomUtil.toByteArray(signedInfo),
						"http://www.w3.org/2001/10/xml-exc-c14n#");

				byte[] signedInfoDigestValue = PkiUtil.makeMessageDigest("SHA1", canonicalSignedInfo);

				boolean verifySignature = PkiUtil.verifiSignature(publicKey, signedInfoDigestValue,
						Base64.decodeBase64(signatureValue.getText().getBytes()));
				if (!verifySignature) {
					throw new SecurityRuntimeException("Signature is not Verified !!!");
				}
			} catch (Exception e) {
				throw new SecurityRuntimeException(e.getMessage());
			}
		}
	}

	/**
	 * Returns the map key named by the SecurityTokenReference URI, or else the passed default. For
	 * example "#X509-1" looks up "X509-1"; an unknown or blank URI keeps the default.
	 */
	PublicKey getPublicKeyBySecurityTokenReference(PublicKey publicKey, KeyInfo keyInfo) {
		SecurityTokenReference securityTokenReference = (SecurityTokenReference) keyInfo
				.getChildElementExtensible("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "SecurityTokenReference");
		if (securityTokenReference != null) {
			Reference reference = (Reference) securityTokenReference
					.getChildElementExtensible("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Reference");
			if ((reference != null) && (reference.getAttribute("URI") != null)
					&& !reference.getAttribute("URI").trim().isEmpty()) {
				String securityTokenRefId = reference.getAttribute("URI").trim();
				// the map is keyed by the token Id without the leading '#'
				String tokenId = securityTokenRefId.startsWith("#") ? securityTokenRefId.substring(1) : securityTokenRefId;
				if ((securityTokenRefId != null) && this.clientPublicKeyMap.containsKey(tokenId)) {
					publicKey = this.clientPublicKeyMap.get(tokenId);
				}
			}
		}
		return publicKey;
	}

	void searchTimeStamp() {
		this.timestamp = securiyContext.getTimestampElement();
		if (this.timestamp != null) {
			this.createdTimestamp = this.timestamp.getChildCreated();
			this.expiresTimestamp = this.timestamp.getChildExpires();
		}
	}

	/**
	 * Registers the certificate key named by KeyInfo and unwraps the cipher value into
	 * symmetricKey with the private key. It then appends the ReferenceList Ids that doDecrypt
	 * checks.
	 */
	void searchEncryptedKey(EncryptedKey encryptedKeyElement) throws SecurityRuntimeException {

		String encryptionMethod = encryptedKeyElement.getEncryptionMethod().getEncryptionAlgorithm();
		if ((encryptionMethod != null) && (encryptionMethod.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5"))) {

		}

		// KeyInfo
		if (encryptedKeyElement.getKeyInfo() != null) {
			KeyInfo keyInfoEE = encryptedKeyElement.getKeyInfo();

			if (keyInfoEE.getSecurityTokenReference() != null) {
				SecurityTokenReference strEE = keyInfoEE.getSecurityTokenReference();
				if (strEE.getReferenceURI() != null) {

					// The XPath result is only tested for null. On a match, the Security header's
					// BinarySecurityToken is read through searchBinarySecurityToken.
					String prefix = strEE.getTopElementExtensible()
							.lookupPrefix("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");

					Object findElementEE = null;
					try {
						findElementEE = encryptedKeyElement.evaluate("//@" + prefix + ":Id");
					} catch (Exception e) {
						Log.severe(getLogger(), getClass(), e.getLocalizedMessage());
					}

					BinarySecurityToken findSecurityToken = this.securiyContext.getBinarySecurityTokenElement();
					if (findElementEE != null) {
						this.searchBinarySecurityToken(findSecurityToken);
					}

				} else if (strEE.getKeyIdentifierElement() != null) {
					KeyIdentifier keyIdentifier = strEE.getKeyIdentifierElement();
					if (keyIdentifier != null) {

						byte[] decodedKey = null;
						String encodedKey = keyIdentifier.getText();
						// A Base64Binary EncodingType is decoded. Any other encoding uses the text
						// bytes as they are.
						if ((keyIdentifier.getEncodingType() != null) && (keyIdentifier.getEncodingType()
								.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))) {

							decodedKey = Base64.decodeBase64(encodedKey.getBytes());

						} else {

							decodedKey = encodedKey.getBytes();
						}

						if ((keyIdentifier.getValueType() != null)
								&& (keyIdentifier.getValueType().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#X509v3"))) {

							try {
								// checkTrusted throws SecurityRuntimeException, which is not
								// caught here and so stops processing. A CertificateException is
								// only logged and processing continues.
								PublicKey _publicKey = checkTrusted(PkiUtil.getPublicKeyByCertificate(decodedKey));

								String id = keyIdentifier.getAttribute("Id");
								if (_publicKey != null) {
									// Keyed by the plain Id attribute of KeyIdentifier. put
									// overwrites any earlier key for that Id, unlike
									// searchBinarySecurityToken, which keeps the first one.
									this.clientPublicKeyMap.put(id, _publicKey);

									if (clientPublicKey == null) {
										clientPublicKey = _publicKey;
									}
								}
							} catch (CertificateException e) {
								Log.severe(getLogger(), getClass(), "Invalid BinarySecurityToken :", e);
							}
						}

					}
				}
			}
		}

		// CipherData

		if (encryptedKeyElement.getCipherData() != null) {
			CipherData chiperData = encryptedKeyElement.getCipherData();
			CipherValue chiperValue = chiperData.getChiperValue();
			if (chiperValue != null) {
				try {
					// Becomes the key for every later body and attachment decryption.
					symmetricKey = PkiUtil.decrypt(Base64.decodeBase64(chiperValue.getText().getBytes()), privateKey);
				} catch (Exception e) {
					throw new SecurityRuntimeException(e.getMessage());
				}
			}
		}

		// ReferenceList

		if (encryptedKeyElement.getReferenceList() != null) {

			ReferenceList referenceList = encryptedKeyElement.getReferenceList();
			try {
				ElementExtensible[] dataReferencesEE = referenceList.getChildElementExtensibles();
				if (dataReferencesEE != null) {
					String dataReferenceURI = null;
					DataReference dataReference = null;

					// "#EncData-1" is stored as "EncData-1". Empty URIs are skipped, and repeated
					// URIs are added again.
					for (int i = 0; i < dataReferencesEE.length; i++) {
						dataReference = (DataReference) dataReferencesEE[i];
						dataReferenceURI = dataReference.getURI();
						if (!StringUtils.isEmpty(dataReferenceURI)) {

							if (dataReferenceURI.startsWith("#")) {
								this.referenceListArray.add(dataReferenceURI.substring(1));
							} else {
								this.referenceListArray.add(dataReferenceURI);
							}
						}
					}
				}
			} catch (Throwable t) {
				// Every failure here is rethrown as java.lang.SecurityException with the original
				// message.
				throw new SecurityException(t.getMessage());
			}
		}
	}

	/**
	 * Reads the key from a Base64Binary-encoded token and records it under its wsu:Id. Tokens with
	 * other encodings only log a warning, and certificate errors are logged, then rethrown.
	 */
	void searchBinarySecurityToken(BinarySecurityToken bstEE) {
		boolean isX509Cert = false;

		if ((bstEE.getEncodingType() != null) && (bstEE.getEncodingType()
				.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))) {
			isX509Cert = true;
		}

		if (isX509Cert) {

			if (Log.isFineEnabled(getLogger())) {
				Log.fine(getLogger(), getClass(),
						"/wsse:BinarySecurityToken value : " + bstEE.getBinarySecurityToken());
			}

			if (bstEE.getBinarySecurityToken() != null) {

				try {

					PublicKey _clientPublicKey = checkTrusted(PkiUtil.getPublicKeyByCertificate(bstEE.getBinarySecurityToken()));

					String wsSecurityId = bstEE.getAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");

					if (wsSecurityId != null && _clientPublicKey != null) {
						// The first key stored for a wsu:Id is kept, and later tokens with the
						// same Id are ignored.
						if (!this.clientPublicKeyMap.containsKey(wsSecurityId)) {
							this.clientPublicKeyMap.put(wsSecurityId, _clientPublicKey);
						}
					}

					if (_clientPublicKey != null) {
						// clientPublicKey is set once, by whichever method accepts a certificate
						// first.
						if (clientPublicKey == null) {
							clientPublicKey = _clientPublicKey;
						}
					}

				} catch (CertificateException e) {
					Log.severe(getLogger(), getClass(), "Invalid BinarySecurityToken :", e);
					throw new SecurityRuntimeException(e.getMessage());
				}
			}

		} else {

			Log.warn(getLogger(), getClass(), "/wsse:BinarySecurityToken/@EncodingType value is null ");

		}
	}

	/**
	 * A certificate sent with the message is used only when its key is one that PublicKeyManager holds.
	 */
	PublicKey checkTrusted(PublicKey publicKey) {
		if (!PublicKeyManager.getInstance().containsPublicKey(publicKey)) {
			throw new SecurityRuntimeException("Untrusted BinarySecurityToken");
		}
		return publicKey;
	}

	/**
	 * Maps an encryption URI to cipher, mode and key bits, for example ".../xmlenc#aes128-cbc"
	 * gives {"AES","CBC","128"}. The shown callers pass only the first two entries on. "seed128"
	 * and "seed256" match as plain names, and an empty or unknown value returns null.
	 */
	public String[] findAlgorithm(String algorithmURI) {
		if (StringUtil.isEmpty(algorithmURI)) {
			return null;
		}

		if (algorithmURI.equals(EncryptHandler.AES_CBC_128_ALGORITHM_URL)) {
			return (new String[] { "AES", "CBC", "128" });
		}

		if (algorithmURI.equals(EncryptHandler.AES_CBC_192_ALGORITHM_URL)) {
			return (new String[] { "AES", "CBC", "192" });
		}

		if (algorithmURI.equals(EncryptHandler.AES_CBC_256_ALGORITHM_URL)) {
			return (new String[] { "AES", "CBC", "256" });
		}

		if (algorithmURI.equals("seed128")) {
			return (new String[] { "SEED", "CBC", "128" });
		}

		if (algorithmURI.equals("seed256")) {
			return (new String[] { "SEED", "CBC", "256" });
		}

		if (algorithmURI.equals(EncryptHandler.TRIPLEDES_CBC_ALGORITHM_URL)) {
			return (new String[] { "DESede", "CBC", "192" });
		}
		return null;
	}

	/**
	 * Returns null rather than throwing when the wsu:Id is missing or not in referenceListArray,
	 * or when there is no cipher text. Because the Id is checked first, an unlisted EncryptedData
	 * with an unknown algorithm is ignored, not rejected.
	 */
	@Override
	public InputStream doDecrypt(EncryptedData encryptedData) throws RuntimeException {

		String encryptedDataId = encryptedData.getAttribute("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");
		if (StringUtils.isEmpty(encryptedDataId) || !this.referenceListArray.contains(encryptedDataId)) {
			return null;
		}

		InputStream is = null;
		try {
			String algorithmURI = encryptedData.getEncryptionMethod().getAttribute("Algorithm");

			final String algorithm[] = findAlgorithm(algorithmURI);

			CipherValue cipherValue = encryptedData.getCipherData().getChiperValue();
			if (cipherValue == null || cipherValue.getText() == null) {
				return null;
			}

			if (algorithm == null) {
				getLogger().severe("Encrypt Method Algorith not Found Error [" + algorithmURI + "]");
				throw new SecurityRuntimeException("Encrypt Method Algorith not Found Error [" + algorithmURI + "]");
			}

			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().fine("CipherData starts decryption by Algirithm [" + algorithmURI + "]...");
			}

			is = CipherUtil.decryptBase64Stream(
					new ByteArrayInputStream(cipherValue.getText().getBytes()), this.symmetricKey, algorithm[0],
					algorithm[1]);

			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().fine("CipherData ended decryption by Algirithm [" + algorithmURI + "]...");
			}

			return is;

		} catch (Exception e) {
			throw new SecurityRuntimeException(e.getMessage());
		}
	}

	public PublicKey getClientPublicKey() {
		return clientPublicKey;
	}

	public PrivateKey getMyPrivateKey() {
		return this.privateKey;
	}

	/**
	 * Decrypts in place each attachment whose Content-ID, without its angle brackets, is a key in
	 * attachEcryptedDataMap. Others are left as they are. An unknown algorithm throws and stops
	 * the loop, leaving earlier attachments already replaced.
	 */
	@Override
	public void doDecryptForAttachments(Iterator<Attachment> attachments) {
		if (this.attachEcryptedDataMap != null) {
			while (attachments.hasNext()) {
				Attachment attachment = attachments.next();
				String fileName = attachment.getProperty("Content-ID");

				if (StringUtil.isNotEmpty(fileName)) {
					fileName = fileName.replaceAll("<", "").replaceAll(">", "");
				}

				if (this.attachEcryptedDataMap.containsKey(fileName)) {
					Properties prop = this.attachEcryptedDataMap.get(fileName);
					String _algorithm = prop.getProperty("Algorithm");
					String[] algorithms = findAlgorithm(_algorithm);
					if (algorithms != null) {

						if (getLogger().isLoggable(Level.INFO)) {
							getLogger().info("FileName [" + fileName + "] Algirithm [" + _algorithm + "] start decrypt...");
						}

						InputStream decryptAttachStream = CipherUtil.decryptBase64Stream(
								attachment.getInputStream(),
								this.symmetricKey, algorithms[0], algorithms[1]);
						// A null stream keeps the attachment's original content.
						if (decryptAttachStream != null) {
							attachment.setInputStream(decryptAttachStream);
						}

						if (getLogger().isLoggable(Level.INFO)) {
							getLogger().info("FileName [" + fileName + "] Algirithm [" + _algorithm + "] end decrypt...");
						}
					} else {
						getLogger().severe("Encrypt Method Algorith not Found Error [" + _algorithm + "]");
						throw new SecurityRuntimeException("Encrypt Method Algorith not Found Error [" + _algorithm + "]");
					}
				}
			}
		}

	}

}
