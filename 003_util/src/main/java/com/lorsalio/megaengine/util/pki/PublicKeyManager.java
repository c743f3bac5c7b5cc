/*
 * Keeps one process-wide registry that maps key ids to AbstractPkiInfo entries, which PKIFactory
 * builds from certificates and encrypted private keys. Registering an existing id replaces its
 * entry. getPkiInfo and getSignPublicKey throw when an id is absent, and the my* getters return
 * null instead. A separately registered myKeyId chooses which entry the my* getters read, for its
 * private key, certificate and password. Registration and clear take the write lock, and
 * getPkiInfo, getSignPublicKey, getPublicKeyList and containsPublicKey take the read lock.
 */
package com.lorsalio.megaengine.util.pki;

import com.lorsalio.megaengine.util.log.Log;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;

public class PublicKeyManager {
	public static final String RSA_ALGORITHM = "RSA";

	/**
	 * The instance is created eagerly when the class loads, and getInstance always returns it.
	 */
	private static PublicKeyManager manager = new PublicKeyManager();
	private ConcurrentHashMap<String, AbstractPkiInfo> publicKeyMap = new ConcurrentHashMap<>();

	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = rwl.readLock();
	private final Lock writeLock = rwl.writeLock();

	/**
	 * When this is null or empty, or when no entry has this id, every my* getter returns null.
	 */
	private String myKeyId;

	public static PublicKeyManager getInstance() {
		return manager;
	}

	/**
	 * Rejects a null keyId or a blank userPublicKey with IllegalArgumentException. The entry is
	 * built before the write lock is taken, so a failure in PKIFactory leaves the map unchanged.
	 */
	public void registPublicKeys(String keyId, String userPublicKey,
			byte[] userPrivateKey, String privateKeyPassword,
			String signPublicKey, byte[] userSignPrivateKey,
			String singPrivateKeyPwd, String issuerType) throws Exception {

		if (keyId == null || userPublicKey == null
				|| userPublicKey.trim().equals(""))
			throw new IllegalArgumentException("invalid key id Error keyId ["
					+ keyId + "] publicKey [" + userPublicKey + "]");

		AbstractPkiInfo pkiInfo = generatePublicKeyByCertificate(userPublicKey,
				userPrivateKey, privateKeyPassword, signPublicKey,
				userSignPrivateKey, singPrivateKeyPwd, issuerType);
		// Stores the id inside the entry, so the entry carries the same key it is mapped under.
		pkiInfo.setPkiId(keyId);

		writeLock.lock();
		try {

			// A duplicate id is only logged here; the put below then overwrites the old entry.
			if (publicKeyMap.containsKey(keyId)) {
				if (Log.isInfoEnabled(Log.get().getLogger()))
					Log.info(Log.get().getLogger(), getClass(),
							"PublicKey Id [" + keyId
									+ "] Manager update start !!!");

			}
			publicKeyMap.put(keyId, pkiInfo);

			if (Log.isInfoEnabled(Log.get().getLogger()))
				Log.info(Log.get().getLogger(), getClass(), "PublicKey Id ["
						+ keyId + "] Manager regist Success !!!");

		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Protected so that a subclass can change how entries are built; by default it passes every
	 * argument to PKIFactory unchanged.
	 */
	protected AbstractPkiInfo generatePublicKeyByCertificate(
			String userCertificate, byte[] userPrivateKey,
			String privateKeyPassword, String signCertificate,
			byte[] signPrivateKey, String signPriateKeyPwd, String issuerType)
			throws Exception {

		return PKIFactory.createPKI(userCertificate, userPrivateKey,
				privateKeyPassword, signCertificate, signPrivateKey,
				signPriateKeyPwd, issuerType);
	}

	/**
	 * Throws IllegalStateException for an unknown id instead of returning null.
	 */
	public AbstractPkiInfo getPkiInfo(String publickKeyId) {

		readLock.lock();
		try {
			AbstractPkiInfo pkiInfo = publicKeyMap.get(publickKeyId);

			if (pkiInfo == null)
				throw new IllegalStateException("PublicKey not Found. KeyId ["
						+ publickKeyId + "]");

			return pkiInfo;

		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Returns a new list copied from the keys while the read lock is held, so later registrations
	 * do not change it; ConcurrentHashMap gives no particular key order.
	 */
	public ArrayList<String> getPublicKeyList() {
		ArrayList<String> keyList = new ArrayList<>();

		readLock.lock();
		try {

			Enumeration<String> enumeration = publicKeyMap.keys();
			while (enumeration.hasMoreElements()) {
				String publickKeyId = enumeration.nextElement();
				keyList.add(publickKeyId);
			}

		} finally {
			readLock.unlock();
		}

		return keyList;
	}

	/** True when a registered key id holds the key as its public or sign public key. */
	public boolean containsPublicKey(PublicKey publicKey) {
		// Scans every entry in turn. An empty map returns false, and a null argument throws
		// NullPointerException at the first entry.
		readLock.lock();
		try {
			for (AbstractPkiInfo pkiInfo : publicKeyMap.values()) {
				if (publicKey.equals(pkiInfo.getPublicKey()) || publicKey.equals(pkiInfo.getSignPublicKey())) {
					return true;
				}
			}
			return false;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Throws IllegalStateException for an unknown id, like getPkiInfo; otherwise it returns
	 * whatever sign public key the entry holds.
	 */
	public PublicKey getSignPublicKey(String publickKeyId) {
		PublicKey publicKey = null;

		readLock.lock();
		try {
			AbstractPkiInfo pkiInfo = publicKeyMap.get(publickKeyId);

			if (pkiInfo == null)
				throw new IllegalStateException(
						"Sign PublicKey not Found. KeyId [" + publickKeyId
								+ "']");

			publicKey = pkiInfo.getSignPublicKey();
		} finally {
			readLock.unlock();
		}
		return publicKey;
	}

	/**
	 * Empties the map but leaves myKeyId set, so the my* getters return null until that id is
	 * registered again.
	 */
	public void clear() {
		writeLock.lock();
		try {
			publicKeyMap.clear();
		} finally {
			writeLock.unlock();
		}
	}

	public PrivateKey getPrivateKey() {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getPrivateKey();
		}

		return null;
	}

	/**
	 * Returns the DER encoding of the entry's X.509 certificate as Base64 text.
	 */
	public String getMyCertificate() throws CertificateEncodingException {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return new String(Base64.encodeBase64(keyInfo.getX509Cert()
						.getEncoded()));
		}

		return null;
	}

	public X509Certificate getX509MyCertificate()
			throws CertificateEncodingException {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getX509Cert();
		}

		return null;
	}

	/**
	 * Only records the id and does not check that an entry exists for it.
	 */
	public synchronized void registMyKeyId(String myKeyId) {
		this.myKeyId = myKeyId;
	}

	public String getMyKeyId() {
		return myKeyId;
	}

	public PublicKey getMyPublcKey() {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getPublicKey();
		}

		return null;
	}
	
	public byte[] getByteMyCertificate() throws Exception {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getByteCerficate();
		}
		
		return null;
	}

	public byte[] getByteMyPrivateKey() throws Exception {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getBytePrivateKey();
		}
		
		return null;
	}
	
	public String getMyPrivateKeyPassword() throws Exception {
		if (!StringUtils.isEmpty(myKeyId)) {
			AbstractPkiInfo keyInfo = publicKeyMap.get(myKeyId);
			if (keyInfo != null)
				return keyInfo.getPrivateKeyPwd();
		}
		
		return null;
	}
}
