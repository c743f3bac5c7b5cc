/*
 * Loads common code groups from the database into CommCdManager when the driver starts, and
 * fetches single error code rows on request. Both database paths borrow the SessionFactory of the
 * driver registered as CommonORMapping and open a transaction on the factory's current session.
 * They then run Criteria queries and commit, and on any failure they roll back through that driver
 * and rethrow. start loads the ENDPOINT_TYPES, INVOKER_NS_FACTORY and TCPFILE_IMPL_CLASS groups,
 * so the CommonORMapping driver must already be started.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.model.interfaces.DB_COMM_CD;
import com.lorsalio.megaengine.common.model.interfaces.DB_ERROR_CD;
import com.lorsalio.megaengine.util.log.Log;

import java.util.List;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CommCdDriver extends AbstractDriver 
{
	@Override
	public void start() throws Exception 
	{
		initCommCdTable();
	}

	
	private void initCommCdTable() throws Exception
	{
		// Declared outside the try so the catch and finally blocks can reach the ORM driver for
		// rollback and closing.
		AbstractDriver abstractDriver = null;
		SessionFactory sessionFactory = null;
	    Session session = null;
	    try
	    {
	        // get the hibernate session factory
	    	abstractDriver = (ORMappingDriver)DriverBase.getInstance().getDriver("CommonORMapping");
	    	sessionFactory = ((ORMappingDriver)abstractDriver).getSessionFactory();
	    	if(sessionFactory == null)
	    	{
	    		throw new Exception("Hibernate SessionFacotry is null.");
	    	}
	    	
	    	// create session and a conversation
	    	session = sessionFactory.getCurrentSession(); 
	    	if(sessionFactory.isClosed())
	    	{
	    		throw new Exception("Hibernate SessionFacotry is closed.");
	    	}
	    	session.beginTransaction();
	    	
	    	// The three groups share one transaction. A failure in any group rolls back and is
	    	// rethrown, so start fails, while codes already put into CommCdManager by earlier
	    	// groups stay there.
	    	loadCommCd(session, "ENDPOINT_TYPES");
	    	loadCommCd(session, "INVOKER_NS_FACTORY");
	    	loadCommCd(session, "TCPFILE_IMPL_CLASS");
	    	
	        // commit the transaction
	    	session.getTransaction().commit();
	    }
	    catch(Exception e)
	    {
	    	if(session != null)
	    	{
	    		// rollback the transaction
	    		((ORMappingDriver)abstractDriver).rollback(session);
	    	}
	    	throw e;
	    }
	    finally
	    {
	    	// The session is closed through the ORM driver on success and failure alike, provided
	    	// the driver was obtained.
	    	if(abstractDriver != null)
	    	{
	    		((ORMappingDriver)abstractDriver).closeSession(session);
	    	}
	    }		
	}
	
	/**
	 * Requires a session with an open transaction. Rows of one parent code are read in ascending
	 * regDt order and registered in that order, which becomes the iteration order of the group; a
	 * later row with a code already seen replaces the value but keeps the earlier position.
	 */
	public void loadCommCd(Session session, String parentCode)
	{
		@SuppressWarnings("unchecked")
		List<DB_COMM_CD> cmmCdList =  session.createCriteria(DB_COMM_CD.class)
				.add(Restrictions.eq("parentCode", parentCode))
				.addOrder(Order.asc("regDt")).list();
		
		CommCdManager cmmCdManager = CommCdManager.getInstance();
		// The level checks skip the String.format work when the logger would drop the message.
		if(getLogger().isLoggable(Level.INFO))
		{
			Log.info(getLogger(), getClass(), String.format("ParentCode [%s]COMM_CD DB Select Count [%d]", parentCode, cmmCdList.size()));
		}
		for (DB_COMM_CD db_COMM_CD : cmmCdList) 
		{
			cmmCdManager.registCommCdList(db_COMM_CD);
			if(getLogger().isLoggable(Level.FINE))
			{
				Log.fine(getLogger(), getClass(), String.format("ParentCode [%s]  Code [%s] Value [%s] regist", 
						db_COMM_CD.getParentCode(), db_COMM_CD.getCode(), db_COMM_CD.getName()));				
			}
		}
	}

	
	/**
	 * Returns the DB_ERROR_CD row whose code equals errCd, or null when none matches; when several
	 * rows match, uniqueResult throws, which takes the rollback path and is rethrown.
	 */
	public DB_ERROR_CD loadErrorCdAndMsg(String errCd) throws Exception
	{
		AbstractDriver abstractDriver = null;
	    SessionFactory sessionFactory = null;
	    Session session = null;
	    try
	    {
	        // get the hibernate session factory
	    	abstractDriver = (ORMappingDriver)DriverBase.getInstance().getDriver("CommonORMapping");
	    	sessionFactory = ((ORMappingDriver)abstractDriver).getSessionFactory();
	    	if(sessionFactory == null)
	    	{
	    		throw new Exception("Hibernate SessionFacotry is null.");
	    	}
	    	
	    	// create session and a conversation
	    	session = sessionFactory.getCurrentSession(); 
	    	if(sessionFactory.isClosed())
	    	{
	    		throw new Exception("Hibernate SessionFacotry is closed.");
	    	}
	    	session.beginTransaction();
	    	
	    	DB_ERROR_CD errCdObject = (DB_ERROR_CD) session.createCriteria(DB_ERROR_CD.class)
	    		    				.add(Restrictions.eq("code", errCd)) 
	    		    				.uniqueResult();
	    	
	        // commit the transaction
	    	session.getTransaction().commit();

	    	return errCdObject;
	    }
	    catch(Exception e)
	    {
	    	if(session != null)
	    	{
	    		// rollback the transaction
	    		((ORMappingDriver)abstractDriver).rollback(session);
	    	}
	    	throw e;
	    }
	}
	
	
	@Override
	public void stop() throws Exception 
	{
		ErrorCdManager.getInstance().clearErrorCd();
	}
}
