/*
 * Loads public key records from the database at start and registers each one with the
 * PublicKeyManager singleton, marking the record whose id matches the configured myKeyId as this
 * node's own key. It reads through the common ORMapping driver, so that driver must already be
 * started. stop clears the manager.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.model.publickey.DB_PublicKey_Manager;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.pki.PublicKeyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class PublicKeyDriver extends AbstractDriver{

	private String myKeyid;
	
	@Override
	public void start() throws Exception {
		// May be null or empty, in which case no record is marked as the own key.
		myKeyid = (String) getProperty("myKeyId");
		initPublicKeys();
	}
	
	void initPublicKeys () throws Exception {
		ORMappingDriver driver = null;
		SessionFactory sessionFactory = null;
		Session session = null;
		try {
			// Relies on the CommonORMapping driver having a built SessionFactory.
			driver = (ORMappingDriver)DriverBase.getInstance().getDriver(ORMappingDriver.COMMON_TYPE);
			session = driver.getBeginTransactionSession();
			
			final List<DB_PublicKey_Manager> publicKeyList = session.createCriteria(DB_PublicKey_Manager.class).list();
			if (getLogger().isLoggable(Level.INFO)){
				Log.info(getLogger(), getClass(), "PublicKey DB Select Count " + publicKeyList.size());
			}
			PublicKeyManager pbKeyManager = PublicKeyManager.getInstance();
			for(DB_PublicKey_Manager db_PublicKey_Manager : publicKeyList){
				// A failing record is logged and skipped, so one bad key does not stop the others
				// from loading.
				try {
					pbKeyManager.registPublicKeys(	db_PublicKey_Manager.getPublicKeyId(), db_PublicKey_Manager.getUserCertificate(), 
													db_PublicKey_Manager.getUserPrivateKey(), db_PublicKey_Manager.getPrivateKeyPassword(), 						
							 						db_PublicKey_Manager.getSignCertificate(), db_PublicKey_Manager.getSignPrivateKey(), 
							 						db_PublicKey_Manager.getSignPrivateKeyPassword(), db_PublicKey_Manager.getIssuerType());
					if(!StringUtils.isEmpty(myKeyid) && myKeyid.equals(db_PublicKey_Manager.getPublicKeyId()) ){
						PublicKeyManager.getInstance().registMyKeyId(db_PublicKey_Manager.getPublicKeyId());
					}
				}catch(Throwable e){
					e.printStackTrace();
					Log.severe(getLogger(), getClass(), "Initialize PublicKey load Error : ", e);
				}
			}
			// Only HibernateException triggers rollback and rethrow below; the session is not
			// closed in this method.
			session.getTransaction().commit();
		} catch (HibernateException ex) {
			if (session != null) {
				driver.rollback(session);
			}
			Log.severe(getLogger(), getClass(), "Can't get data for PublicKeyManager Table", ex);
			throw ex;
		}
	}
	
	/**
	 * Writes the X.509 encoding of publicKey to "<path>/public.key", replacing any existing file.
	 */
	public void SaveKeyPair(String path, PublicKey publicKey, PublicKey signPublicKey) throws IOException {
	    X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
	    FileOutputStream fos = new FileOutputStream(path+"/public.key");
	    fos.write(x509EncodedKeySpec.getEncoded());
	    fos.close();
	}
	
	@Override
	public void stop() throws Exception {
		PublicKeyManager.getInstance().clear();
	}
}
