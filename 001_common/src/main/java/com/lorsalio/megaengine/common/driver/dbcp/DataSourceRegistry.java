/*
 * Process-wide registry of named data sources kept in two maps: DataSource objects registered
 * directly, and names resolved through a JNDI InitialContext on each lookup. A read-write lock
 * lets lookups and listings run together, while register, registerJndi, unregister and the final
 * clear in stop each run alone. getDSConnection builds on lookup, and getResourceInfo reports pool
 * usage for each registered name.
 */
package com.lorsalio.megaengine.common.driver.dbcp;

import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.immp.util.ResourceHandler;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.jdbc.connectionpool.DataSourceWrapper;

import net.sf.ehcache.store.chm.ConcurrentHashMap;

import org.apache.commons.dbcp2.BasicDataSource;

public class DataSourceRegistry implements ResourceHandler{

	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock readLock = rwl.readLock();
	private final Lock writeLock = rwl.writeLock();

	private final static Logger logger = LoggerFactory.getLogger(DataSourceRegistry.class);

	private static Hashtable<String, DataSource> dsMap = new Hashtable<String, DataSource>();

	private static ConcurrentHashMap<String, InitialContext> jndiDsMap = new ConcurrentHashMap<String, InitialContext>();

	private DataSourceRegistry(){
	
	}
	
	public static DataSourceRegistry getInstance(){
		return DataSourceRegistryHolder.dsRegistry;	
	}
	
	private static class DataSourceRegistryHolder{
		
		/**
		 * Created when the holder class is first loaded, which the JVM does once and thread-safely
		 * on the first getInstance call.
		 */
		private static DataSourceRegistry dsRegistry = new DataSourceRegistry();
	}
	
	/**
	 * A JNDI registration wins over a plain one with the same name. An unknown name ends in
	 * IllegalStateException, as does a failed JNDI resolution, so callers never receive null.
	 */
	public DataSource lookup(String dsName){
		DataSource ds = null;
		readLock.lock();
		try {
			if(jndiDsMap.containsKey(dsName)){
				if(Log.isFinerEnabled(logger)){
					Log.finer(logger,getClass(), "JNDI lookup DataSourceName ["+dsName+"]  ..");
				}
				InitialContext ctx = jndiDsMap.get(dsName);		
				if(ctx!=null){
					try {
						ds = DBUtil.getJndiDataSourceByContext(dsName,ctx);
						if(Log.isFinerEnabled(logger)){
							Log.finer(logger,getClass(), " Get DataSource by JNDI  ["+dsName+"]  ..");
						}
					} catch (Exception e) {
						throw new IllegalStateException("DataSource jndi lookup error:["+dsName+"]" ,e);
					}
				}
			}else {
				if(Log.isFinerEnabled(logger)){
					Log.finer(logger,getClass(), "General lookup DataSourceName ["+dsName+"]  ..");
				}
				ds = dsMap.get(dsName);
			}
		} 
		finally{
			readLock.unlock();
		}
		
		if(ds==null){
			throw new IllegalStateException("DataSource not found:["+dsName+"]");
		}
		
		return ds;
	}
	
	public Enumeration<String> getDataSourceNames(){
		
		readLock.lock();
		try{
			
			if(jndiDsMap==null || jndiDsMap.isEmpty()){
				return dsMap.keys();
			}else{
				// With JNDI names present, both key sets are copied into a Vector with the JNDI
				// names first; a name present in both maps is listed twice.
				Vector<String> dsNms = new Vector<String>();	
				Enumeration<String> jndiDsNames = jndiDsMap.keys();
				while(jndiDsNames.hasMoreElements()){
					String dsName = jndiDsNames.nextElement();
					dsNms.add(dsName);
				}
				Enumeration<String> dsNames = dsMap.keys();
				while(dsNames.hasMoreElements()){
					String dsName = dsNames.nextElement();
					dsNms.add(dsName);
				}
				return dsNms.elements();
			}
		}
		finally{
			readLock.unlock();
		}
	}
	
	public void register(String dsName,DataSource ds){
		
		writeLock.lock();
		
		try{
		
			// Replaces any DataSource already held under the same name.
			dsMap.put(dsName, ds);
			
		}finally{
			
			writeLock.unlock();
		}

	}
	
	public void registerJndi(String dsName,InitialContext context) throws NamingException{
		writeLock.lock();
		try{
			// A null context is replaced by a default InitialContext built from the environment.
			if(context==null)
				context = new InitialContext();
			jndiDsMap.put(dsName, context);
		}finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * A JNDI registration is removed first and yields null, leaving any plain DataSource of the
	 * same name in place. Otherwise the removed plain DataSource is returned, or null if there was
	 * none.
	 */
	public DataSource unregister(String dsName){
		
		writeLock.lock();
		try{
			if(jndiDsMap.containsKey(dsName)){
				jndiDsMap.remove(dsName);
				return null;
			}else
				return dsMap.remove(dsName);
		}finally{
			writeLock.unlock();
		}
	}
	
	public void stop(){
		
		// Each listed name, JNDI ones included, is looked up and closed as a BasicDataSource. Any
		// name that fails, for example by not being a BasicDataSource, is printed and skipped, and
		// both maps are cleared afterwards in every case.
		if(!dsMap.isEmpty())
		{
			Enumeration<String> dsEnum =getDataSourceNames();
			while(dsEnum.hasMoreElements()){
				try {
					String dsName = dsEnum.nextElement();
					BasicDataSource ds = (BasicDataSource)lookup(dsName);
					ds.close();
					getInstance().unregister(dsName);
					Log.warn(logger,getClass(), "DataSourceName ["+dsName+"] unregisted ..");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 

		}
		writeLock.lock();
		try{	
			jndiDsMap.clear();
			dsMap.clear();
		}finally{
			writeLock.unlock();
		}
	}
	
	public Connection getDSConnection(String dsName) throws Exception{


		DataSource dataSource = lookup(dsName);

		if(dataSource !=null)
		{		
			if(Log.isFinerEnabled(logger)){
				Log.finer(logger,getClass()," DataSourceName ["+dsName+"] ==>"+dataSource.toString());
			}
			
			Connection conn = dataSource.getConnection();
			if(Log.isFinerEnabled(logger)){
				Log.finer(logger,getClass()," DataSource ["+dsName+"] Connection ==>"+conn.toString());
			}
			// Connections handed out here are in auto-commit mode, whatever the pool default is.
			conn.setAutoCommit(true);
			return conn;
		}
		else
		{
			throw new IllegalStateException("DataSource not found:["+dsName+"]");
		}
	}
	
	public boolean isExist(String dsName){
		readLock.lock();
		try {
			if(jndiDsMap.containsKey(dsName))
			{
				return true;
			}
			return dsMap.containsKey(dsName);
		} finally{
			readLock.unlock();
		}
	}

	/**
	 * Builds one entry per name in the form name:active/max;. For example, a DataSourceWrapper
	 * with 10 pooled connections, 3 of them idle, and a maximum of 20 gives name:7/20;.
	 */
	@Override
	public String getResourceInfo() {
		
		StringBuilder sb = new StringBuilder();
		
		Enumeration<String> dsNames = getInstance().getDataSourceNames();
		
		String dsName =null;
		while(dsNames.hasMoreElements()){
			
			dsName  =dsNames.nextElement();
			
			Object dataSourceObj = getInstance().lookup(dsName);
			
			if(dataSourceObj instanceof BasicDataSource){
				BasicDataSource ds =(BasicDataSource)getInstance().lookup(dsName);
				
				if(ds!=null){
					sb.append(dsName).append(":")
					  .append(ds.getNumActive()).append("/").append(ds.getMaxTotal()).append(";");
					
				}
				
			}else if(dataSourceObj instanceof DataSourceWrapper){
				DataSourceWrapper dsw = (DataSourceWrapper)dataSourceObj;
				sb.append(dsName).append(":")
				  .append(dsw.getCurrentPoolSize()-dsw.getNumOfIdleConnections()).append("/").append(dsw.getMaximumPoolSize()).append(";");	
				
			}else{
				// Any other DataSource type is logged by its class name and left out of the
				// result.
				if ( Log.isInfoEnabled(logger )){
					logger.info("DataSource Info : "+ dataSourceObj.getClass().getName());
				}
			}
		}
		
		return sb.toString();
	}
}
