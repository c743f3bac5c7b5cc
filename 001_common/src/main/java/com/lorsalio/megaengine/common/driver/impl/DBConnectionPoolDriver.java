/*
 * Creates a pooled JDBC DataSource, or a JNDI-backed one, for each named property group of this
 * driver and registers it in DataSourceRegistry, optionally also as a JMX MBean. A group that
 * fails to create gets its own Timer, which retries through ReconnectDBConnetTimerTask until
 * creation succeeds and writes a system_alert row after each failed try. Timers are tracked in
 * reConnectThreadMap by data source name. The retry task and stopReConnectDBThread both lock the
 * driver instance, and a task acts only while its name is still in the map. stop cancels all
 * timers first, then closes and unregisters the registered pools.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.datasource.PooledBasicDataSourceFactory;
import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.jmx.JmxUtility;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class DBConnectionPoolDriver extends AbstractDriver
{
	/**
	 * JMX type used both when registering and when unregistering data source MBeans.
	 */
	private static final String DATA_SOURCE_TYPE_NAME = "DataSource";
    /**
     * Standard JNDI environment keys; a group that contains java.naming.factory.initial is handled
     * as a JNDI data source instead of a local pool.
     */
    private static final String JAVA_NAMING_PROVIDER_URL = "java.naming.provider.url";
    private static final String JAVA_NAMING_FACTORY_INITIAL = "java.naming.factory.initial";
	
    /**
     * One retry timer per data source name. A present name means a retry is pending, and removing
     * the name is what stops a task still queued on its timer.
     */
    volatile private ConcurrentHashMap<String, Timer>  reConnectThreadMap = new ConcurrentHashMap<>();
    /**
     * Read from the useJmx constant in start, defaulting to false.
     */
    boolean isJmxRegist = false;
    /**
     * Names of data sources created through JNDI; stop skips the unregister log line and the MBean
     * removal for them. Set to null at the end of stop.
     */
    ArrayList<String> jndiDSList = null;
    
	@Override
	public void start() throws Exception 
	{
        // Both flags and the list must be set before createConnectionPool, which reads them while
        // creating pools.
        isJmxRegist = MegawareConstant.getBooleanValue("useJmx", false);
        jndiDSList = new ArrayList<>(1);
        DataSourceRegistry.getInstance();
        createConnectionPool();
	}

	/**
	 * Unregist all <code>DataSource</code>s.
	 */
	@Override
    public void stop() throws Exception
    {
        // Retry timers are cancelled before the pools are closed, so no retry registers a pool afterwards.
        stopReConnectDBThread();
        Map<String, Object> dataSourceMap = this.getPropertiesMap();
        if (dataSourceMap.isEmpty())
        {
            return ;
        }
        
        // Each configured name is tried; a name never registered makes lookup throw and is
        // skipped.
        Iterator<String> iterator = dataSourceMap.keySet().iterator();
        while (iterator.hasNext())
        {
                String dsName = iterator.next();
                DataSource ds = null ;
                try 
                {
            		try {
            			ds = DataSourceRegistry.getInstance().lookup(dsName);
            		}catch (java.lang.IllegalStateException ise){
            			// not in the registry, skip it
            			continue ;
            		}
                    // Only dbcp BasicDataSource pools are closed and unregistered here; any other
                    // DataSource returned by lookup is left in the registry.
                    if (ds != null && ds instanceof BasicDataSource) 
                    {
                        ((BasicDataSource)ds).close();
                        DataSourceRegistry.getInstance().unregister(dsName);
                        // For JNDI names the loop moves on right after unregistering, before the
                        // log line and the MBean removal.
                        if(jndiDSList != null && jndiDSList.contains(dsName))
                        {
                                continue;
                        }
                        Log.warn(getLogger(), this.getClass() , "Unregisted. DataSourceName [" + dsName + "]");

                        if(isJmxRegist)
                        {
                        	JmxUtility.unregisterMBean(DATA_SOURCE_TYPE_NAME, dsName, null);
                        }
                    }
                }
                catch (Throwable e) 
                {
                        Log.severe(getLogger(), this.getClass() , "Error in unregist." , e);
                }
                finally{
                    // Closes again when the pool is still open after an error in the try block.
                    if (ds != null && ds instanceof BasicDataSource && !((BasicDataSource)ds).isClosed())
                    {
                        ((BasicDataSource)ds).close();
                    }
                }
        }
        // Until the next start creates a new list, jndiDSList stays null.
        jndiDSList = null;
    }	
	
	
	
	/**
	 * Locks the driver, the same monitor a running retry task holds, so cancellation waits for a
	 * retry in progress to finish.
	 */
	protected synchronized void stopReConnectDBThread()
	{
		try 
		{
			
            Iterator<String> iterator = reConnectThreadMap.keySet().iterator() ;
            
            while (iterator.hasNext())
            {
                String dsName = iterator.next();
                try 
                {
                    Timer reConnectTimer = reConnectThreadMap.get(dsName) ;
                    reConnectTimer.cancel(); 
                    reConnectTimer = null ; 
                    if(Log.isInfoEnabled(getLogger()))
                        Log.info(getLogger(), this.getClass(), "[" + dsName + "] Database Reconnect Thread is Stopped ...");
                }
                catch (Exception e)
                {
                    Log.severe(getLogger(), this.getClass(), "[" + dsName +"] Database Reconnect Thread Shutdown Error ["+ e.getMessage()+"]");                
                }
            }
		}
        finally
        {
            // The map is cleared even if a cancel failed.
            reConnectThreadMap.clear() ;
        }
        
	}

	
	/**
	 * True while a retry timer is registered for the name, that is, from a failed creation until
	 * its successful retry or stop.
	 */
	public boolean isExistReconnectTimer(String dsName)
	{
		return reConnectThreadMap.containsKey(dsName);
	}
	
	/**
	 * Each group is handled on its own. An already registered name is rejected and logged by the
	 * outer catch. A JNDI group is created only when the node type is slave, and every other group
	 * becomes a pooled DataSource. A creation failure schedules a retry timer for that name
	 * instead of failing start.
	 */
	protected void createConnectionPool()
    {
        Map<String, Object> dataSourceMap = this.getPropertiesMap();

        if (dataSourceMap.isEmpty())
        {
            return ;
        }

        Iterator<String> iterator = dataSourceMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String dsName = iterator.next();
            try
            {
            	if (DataSourceRegistry.getInstance().isExist(dsName)) 
                {
                	throw new Exception("DataSource["+dsName+"] is exist.");
            	}

                if(((Properties)dataSourceMap.get(dsName)).containsKey(JAVA_NAMING_FACTORY_INITIAL))
                {
                    try
                    {
                        // JNDI data source
                        if(MegawareConstant.getNodeType().equals("slave"))
                        {
                            createJndiDataSource((Properties)dataSourceMap.get(dsName), dsName);
                        }
                    } 
                    catch (Throwable ex) 
                    {
                    	Log.severe(getLogger(), this.getClass() , "Error in create DataSource["+ dsName + "]", ex);
                        
                        // 생성 예외 발생시. Reconnect thread 생성.
                        long initDelay = NumberUtil.toLong((String) getProperty("reconnectInitDelay"), 60000);
                        long intervalTimes = NumberUtil.toLong((String) getProperty("reconnectIntervalTimes"),60000);
                      
                        // Retry timing comes from reconnectInitDelay and reconnectIntervalTimes,
                        // with 60000 ms as the fallback given to NumberUtil.toLong; with the
                        // fallback, the first retry runs one minute after the failure and later
                        // retries run at one-minute fixed delays.
                        Timer timer = new ReconnectDataSourceTimer(dsName);
                        timer.schedule(new ReconnectDBConnetTimerTask(dsName, dataSourceMap), initDelay, intervalTimes);
                        reConnectThreadMap.put(dsName, timer);
                    }
                    // A JNDI group never falls through to the pooled path, whether it was created,
                    // skipped or failed.
                    continue;
                }

                try 
                {
                	createDataSource(dataSourceMap, dsName);
                } 
                catch (Throwable ex) 
                {
                    Log.severe(getLogger(), this.getClass() , "Error in create DataSource["+ dsName + "]", ex);
                    
                    // 생성 예외 발생시. Reconnect thread 생성.
                    long initDelay = NumberUtil.toLong((String) getProperty("reconnectInitDelay"), 60000);
                    long intervalTimes = NumberUtil.toLong((String) getProperty("reconnectIntervalTimes"),60000);

                    // Reconnection timer dispatcher.
                    Timer timer = new ReconnectDataSourceTimer(dsName);
                    timer.schedule(new ReconnectDBConnetTimerTask(dsName, dataSourceMap), initDelay, intervalTimes);
                    reConnectThreadMap.put(dsName, timer);
                }
            }
            catch(Throwable ex)
            {
                Log.severe(getLogger(), this.getClass() , "Error in create DataSource["+ dsName + "]", ex);
            }
        }
    }

    /**
     * Copies only the JNDI-related entries into the environment: factory, URL package prefixes and
     * provider URL under their own keys, username as java.naming.security.principal and password
     * as java.naming.security.credentials. The DataSource looked up by name is not kept; the
     * registry stores the context under dsName, and the name joins jndiDSList.
     */
    public void createJndiDataSource(Properties dataSourceProp, String dsName) throws Exception
    {
      	if(Log.isFineEnabled(getLogger()))
    	{
            Log.fine(getLogger(), this.getClass() , "Jndi Lookup DataSource Registry Starting...");
    	}
          
        Hashtable<String, String> contextProperty = new Hashtable<>();
        if(dataSourceProp.getProperty(JAVA_NAMING_FACTORY_INITIAL) != null)
        {
            contextProperty.put(JAVA_NAMING_FACTORY_INITIAL, dataSourceProp.getProperty(JAVA_NAMING_FACTORY_INITIAL));
        }
        if(dataSourceProp.containsKey("java.naming.factory.url.pkgs") && dataSourceProp.getProperty("java.naming.factory.url.pkgs") != null)
        {
            contextProperty.put("java.naming.factory.url.pkgs", dataSourceProp.getProperty("java.naming.factory.url.pkgs"));
        }
        if(dataSourceProp.getProperty(JAVA_NAMING_PROVIDER_URL) != null)
        {
            contextProperty.put(JAVA_NAMING_PROVIDER_URL, dataSourceProp.getProperty(JAVA_NAMING_PROVIDER_URL));
        }
        if(dataSourceProp.containsKey("username") && dataSourceProp.get("username") != null)
        {
            contextProperty.put("java.naming.security.principal", dataSourceProp.getProperty("username"));
        }
        if(dataSourceProp.containsKey("password") && dataSourceProp.getProperty("password") != null)
        {
            contextProperty.put("java.naming.security.credentials", dataSourceProp.getProperty("password"));
        }
        InitialContext ctx = DBUtil.getInitalContext(contextProperty);
        DBUtil.getJndiDataSourceByContext(dsName, ctx);
        DataSourceRegistry.getInstance().registerJndi(dsName, ctx);
        addJndiList(dsName);
        Log.warn(getLogger(), this.getClass() , "Created. Jndi DataSource["+dsName+"] Success.");
    }
    
    /**
     * synchronized because both start and a retry timer thread can add names.
     */
    protected synchronized void addJndiList(String dsName)
    {
        jndiDSList.add(dsName);
    }
    
    /**
     * Used by start and by retries; it returns early when the name is already registered, so a
     * retry never builds a second pool for the same name.
     */
    void createDataSource(Map<String, Object> dataSourceMap, String dsName) throws Throwable
    {
    	Log.warn(getLogger(), this.getClass() , "Create. DataSource[" + dsName + "] Starting...");
    	if(DataSourceRegistry.getInstance().isExist(dsName))
    	{
    		Log.warn(getLogger(), this.getClass() , "Already  DataSource[" + dsName + "] created...");
    		return ;
    	}
        BasicDataSource dataSource = PooledBasicDataSourceFactory.createDataSources((Properties)dataSourceMap.get(dsName));
        
        DataSourceRegistry.getInstance().register(dsName, dataSource);

        Log.warn(getLogger(), this.getClass() , "Created. DataSource["+dsName+"] Success.");
        
        if(isJmxRegist)
        {
            registDataSourceMBean(dsName, dataSource);
        }    	
    }
    
    /**
     * Unlike the map-based variant, this entry point creates and registers the pool without first
     * checking the registry.
     */
    public void createDataSource(String dsName, Properties dsProp) throws Throwable
    {
    	Log.warn(getLogger(), this.getClass() , "Create. DataSource[" + dsName + "] Starting...");
        BasicDataSource dataSource = PooledBasicDataSourceFactory.createDataSources(dsProp);
        
        DataSourceRegistry.getInstance().register(dsName, dataSource);

        Log.warn(getLogger(), this.getClass() , "Created. DataSource["+dsName+"] Success.");
        
        if(isJmxRegist)
        {
            registDataSourceMBean(dsName, dataSource);
        }    	
    }

    /**
     * The MBean name is built from the DataSource type and the data source name, the same pair
     * stop passes when unregistering.
     */
    protected void registDataSourceMBean(String dsName, BasicDataSource dataSource) throws Exception
    {
        ObjectName objName = JmxUtility.getBaseObjectName(DATA_SOURCE_TYPE_NAME, dsName, null);
        JmxUtility.registerMBeanQuietly(dataSource, objName, true, getLogger());
    }
    
	/**
	 * cancelReconnectDBTimer.
	 * @param dsName
	 */
	public void cancelReconnectDBTimer(String dsName)
	{
		// Removing the entry first makes any later run of this timer's task return at its guard.
		// When Timer.cancel is called from the task itself, the execution in progress is the
		// timer's last.
		final Timer timer = reConnectThreadMap.remove(dsName) ;
		if(Log.isInfoEnabled(getLogger()))
		{
			Log.info(getLogger(), this.getClass() , "[" + dsName + "] Thread is terminated...");
		}
		if(timer != null)
		{
			timer.cancel(); 
		}
	}

	
	// Reconnectable timer
	class ReconnectDataSourceTimer extends Timer 
	{
		/**
		 * @param dsName
		 */
		public ReconnectDataSourceTimer(String dsName)
		{
			// The Timer thread is named after the data source with a -Timer suffix; this
			// constructor makes a non-daemon thread, which keeps running until the timer is
			// cancelled.
			super(dsName+"-Timer");
		}
		
	}
	
	// Create DataSource.
    class ReconnectDBConnetTimerTask extends TimerTask
    {
        String dsName = null;
        boolean isSuccess = false;
        /**
         * The driver's whole property-group map; the task reads its own group from it on every
         * run.
         */
        Map<String, Object> dataSourceMap = null ;
        
    	public ReconnectDBConnetTimerTask(String dsName, Map<String, Object> dataSourceMap)
    	{
    		this.dsName = dsName;
    		this.dataSourceMap = dataSourceMap;
    	}
    	
		@Override
		public void run() 
		{
		  // Holding the driver lock serializes this retry with stopReConnectDBThread and with
		  // retries for other data sources.
		  synchronized (DBConnectionPoolDriver.this)
		  {
			// A timer already cancelled by stop must not create anything.
			if(!reConnectThreadMap.containsKey(dsName))
			{
				return;
			}
			try 
			{
	        	if(isSuccess)                                                                 
	        	{
	        		cancelReconnectDBTimer(dsName);
	        		return;
	        	}
	        	
	            // A JNDI group retries through createJndiDataSource; any other group retries
	            // through createDataSource, which returns at once if the name was registered in
	            // the meantime.
	            if(((Properties)dataSourceMap.get(dsName)).containsKey(JAVA_NAMING_FACTORY_INITIAL))
	            {
	                createJndiDataSource((Properties)dataSourceMap.get(dsName), dsName);
	            }
	            else
	            {
	                createDataSource(dataSourceMap, dsName);
	                isSuccess = true ;
	            }
	            
	            // Reached only when creation did not throw, so the first successful retry ends the
	            // retries for this name.
	            cancelReconnectDBTimer(dsName);
			} 
			catch (Throwable e) 
			{
                Log.severe(getLogger(), this.getClass() , "Error in create DataSource["+ dsName + "]", e);
                
                try
                {
                	// Each failed attempt is recorded as a level "C" alert. The exception from a
                	// missing MegaEngineDS is swallowed so that retries continue.
                	insertSystemAlertTable("Error in create DataSource["+ dsName + "]", "C");
                }
                catch(IllegalStateException err)
                {
                    //nothing to do;
                }
			}
		  }
		}
    }

    /**
     * Writes one system_alert row of type "MW" for this node. SQL failures are only logged; only a
     * missing MegaEngineDS throws (IllegalStateException from lookup).
     */
    void insertSystemAlertTable(String sysMsg, String level) throws IllegalStateException
    {
        // Looked up on every call, so alerts are written only while MegaEngineDS is registered;
        // the row holds the current time, this node's name, type MW, the given level and the
        // message.
        DataSource ds = DataSourceRegistry.getInstance().lookup("MegaEngineDS");
        Connection con = null;
        PreparedStatement pstmt = null;
        try
        {
            con = ds.getConnection();
            pstmt = con.prepareStatement("INSERT INTO system_alert(created_date, node, type, alert_level, alert_msg) VALUES( ?, ?, ?, ?, ?) ");
            pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()) );
            pstmt.setString(2, MegawareConstant.getNode());
            pstmt.setString(3, "MW");
            pstmt.setString(4, level);
            pstmt.setString(5, sysMsg);
            pstmt.executeUpdate();
        }
        catch(Exception ex)
        {
            Log.severe(ex.getMessage());
        }
        finally
        {
            // Statement and connection are released on success and on failure.
            DBUtil.close(pstmt);
            DBUtil.close(con);
        }
    }
}
