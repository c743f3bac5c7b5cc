/*
 * Reads every DB_ERROR_CD row through the Hibernate session factory of the "CommonORMapping"
 * driver and registers each one in the ErrorCdManager singleton. It also gives the manager this
 * driver, so codes missing from the manager's cache can later be fetched one at a time with
 * loadErrorCdAndMsg. stop empties that cache.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.model.interfaces.DB_ERROR_CD;
import com.lorsalio.megaengine.util.log.Log;

import java.util.List;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

/**
 * DB에 등록된 에러코드 정보를 메모리에 로드하고 에러코드 정보를 관리하는 객체. <br>
 */
public class ErrorCdDriver extends AbstractDriver {

	@Override
	public void start() throws Exception {
		initErrorTable();
	}

	/**
	 * DB에 등록된 에러코드와 에러메세지를 조회하여 ErrorCdManager에 등록한다.
	 * @throws Exception
	 */
	private void initErrorTable() throws Exception{
		ORMappingDriver driver = null;
		SessionFactory sessionFactory = null;
		Session session = null;
		try{
			// The driver registered as "CommonORMapping" must be an ORMappingDriver, or the cast
			// throws.
			driver = (ORMappingDriver)DriverBase.getInstance().getDriver("CommonORMapping");
			sessionFactory = driver.getSessionFactory();

			if(sessionFactory == null){
				throw new Exception("Hibernate SessionFacotry is null.");
			}

			session = sessionFactory.getCurrentSession();

			// A closed factory raises an exception, which goes to the catch block below for
			// rollback and rethrow.
			if(sessionFactory.isClosed()){
				throw new Exception("Hibernate SessionFacotry is closed.");
			}

			session.beginTransaction();
			List<DB_ERROR_CD> errCdList = session.createCriteria(DB_ERROR_CD.class).list();

			//ErrorCdManager 에 ErrorCd 싱글톤 객체에 등록처리.
			ErrorCdManager errCdManager = ErrorCdManager.getInstance();
			// Set before any lookups, so later cache misses in ErrorCdManager.getErrorCd can query
			// the database through this driver.
			errCdManager.setDriver(this);

			if(getLogger().isLoggable(Level.INFO)){
				Log.info(getLogger(), getClass(), "ERROR_CD DB Select Count -->"+errCdList.size());
			}

			// registErrorCd keeps the first entry for each code, so a later row with the same code
			// does not replace it.
			for(DB_ERROR_CD db_ERROR_CD : errCdList){
				errCdManager.registErrorCd(db_ERROR_CD);
			}

			session.getTransaction().commit();
		} catch(Exception ex){
			// Rolls back only if a session was obtained, then rethrows so start fails.
			if(session != null){
				driver.rollback(session);
			}
			throw ex;
		} finally{
			// Closes the session whenever the driver was found, on success and on failure.
			if(driver != null){
				driver.closeSession(session);
			}
		}
	}

	/**
	 * errCd에 해당하는 에러코드와 에러메세지 조회.
	 * @param errCd 조회할 에러코드.
	 * @return DB_ERROR_CD 조회된 에러코드와 에러메세지.
	 * @throws Exception
	 */
	public DB_ERROR_CD loadErrorCdAndMsg(String errCd) throws Exception{
		ORMappingDriver driver = null;
		SessionFactory sessionFactory = null;
		Session session = null;
		try{
			driver = (ORMappingDriver)DriverBase.getInstance().getDriver("CommonORMapping");
			sessionFactory = driver.getSessionFactory();

			if(sessionFactory == null){
				throw new Exception("Hibernate SessionFacotry is null.");
			}

			session = sessionFactory.getCurrentSession();

			if(sessionFactory.isClosed()){
				throw new Exception("Hibernate SessionFacotry is closed.");
			}

			session.beginTransaction();
			// Queries by the "code" property. uniqueResult gives null when no row matches.
			DB_ERROR_CD errCdObject = (DB_ERROR_CD)session.createCriteria(DB_ERROR_CD.class)
										.add(Restrictions.eq("code", errCd)).uniqueResult();
			session.getTransaction().commit();


			return errCdObject;

		} catch(Exception ex){
			// The rethrown exception is caught by ErrorCdManager.getErrorCd, which then returns
			// null.
			if(session != null){
				driver.rollback(session);
			}
			throw ex;
		} 
	}

	@Override
	public void stop() throws Exception {
		// Only the cached codes are removed. The driver reference held by the manager is left in
		// place.
		ErrorCdManager.getInstance().clearErrorCd();
	}
}
