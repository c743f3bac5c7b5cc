/*
 * Creates named thread pools in ThreadPoolExecutorManager from this driver's properties entries
 * and makes sure a pool exists for EventDelegate. start first builds the configured pools and then
 * adds a default event-delegate pool if none was configured, so a configured one takes precedence.
 * stop shuts down all pools and disposes EventDelegate.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.util.executors.ThreadPool;
import com.lorsalio.megaengine.util.executors.ThreadPoolExecutorManager;
import com.lorsalio.megaengine.util.log.Log;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import net.sf.ehcache.ObjectExistsException;

public class ThreadPoolExecutorDriver extends AbstractDriver {
	
	/**
	 * Pool name that, when created here, is also handed to EventDelegate as its executor.
	 */
	private static final String EVENT_DELEGATE_THREAD_POOL_ID = "eventDelegateThreadPool";
	
	@Override
	public void start() throws Exception {
		String name = getPropertyAsString("name");
		initThreadPool(name);
		// Must follow initThreadPool so the containsThreadPool check sees any configured
		// event-delegate pool.
		checkEventDelegateThreadPool();
	}

	private void checkEventDelegateThreadPool() {
		if(!ThreadPoolExecutorManager.getInstance().containsThreadPool(EVENT_DELEGATE_THREAD_POOL_ID)){
			Properties prop = new Properties();
			// Defaults: unbounded queue, 10 core and 30 max threads, 60 keep-alive, and core
			// threads allowed to time out when idle.
			prop.setProperty("queueType", "Unbounded");
			prop.setProperty("corePoolSize", "10");
			prop.setProperty("maxPoolSize", "30");
			prop.setProperty("keepAliveTime", "60");
			prop.setProperty("allowCoreThreadTimeOut", "true");
			
			ThreadPool threadPoolExecutor = ThreadPoolExecutorManager.getInstance().createThreadPool(EVENT_DELEGATE_THREAD_POOL_ID, prop);
			//EventDelegate 사용을 위해 기본값을 생성해 둠
			EventDelegate.getInstance().setThreadPoolExecutor(threadPoolExecutor);
		}
	}

	/**
	 * Does nothing when there are no properties entries.
	 */
	protected synchronized void initThreadPool(String name) throws ObjectExistsException {
		if(getPropertiesMap().size() > 0){
			createThreadPool(getPropertiesMap());
		}
	}

	/**
	 * Publishes the manager singleton under a fixed ObjectName; an existing registration is
	 * replaced, so repeated calls do not fail with InstanceAlreadyExistsException.
	 */
	protected void registThreadPoolMBean(String name) throws MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException, InstanceNotFoundException {
		MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = new ObjectName("Megaware:type=ThreadPoolMBean");
		ThreadPoolExecutorManager instance = ThreadPoolExecutorManager.getInstance();
		if (!mbeanServer.isRegistered(objectName)) {
			mbeanServer.registerMBean(instance, objectName);
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().fine("Registered MBean["+name+"]");
			}
		} else {
			mbeanServer.unregisterMBean(objectName);
			mbeanServer.registerMBean(instance, objectName);
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().fine("Registered MBean["+name+"]");
			}
		}
	}
	
	private void createThreadPool(Map<String,Object> propertiesMap) {
		Iterator<String> iterator = propertiesMap.keySet().iterator();
		while (iterator.hasNext()) {
			String threadPoolName = iterator.next();
			Properties properties = (Properties)propertiesMap.get(threadPoolName);
			try {				
				Log.info(getLogger(), getClass(), " Create. ThreadPoolExecutor["+threadPoolName+"]");
				
				// A missing entry is reported through the catch below, so one bad pool is logged
				// and the remaining pools are still created.
				if(properties == null){
					throw new NullPointerException("ThreadPool Properties not found.");
				}
				ThreadPool threadPoolExecutor = ThreadPoolExecutorManager.getInstance().createThreadPool(threadPoolName,properties);
				if(EVENT_DELEGATE_THREAD_POOL_ID.equals(threadPoolName)){
					EventDelegate.getInstance().setThreadPoolExecutor(threadPoolExecutor);
				}
				Log.info(getLogger(), getClass(), "Created. ThreadPoolExecutor[" + threadPoolName + "]");
			} catch (Exception ex){
				Log.severe(getLogger(), getClass(), "Error in Create. ThreadPoolExecutor[" + threadPoolName + "]", ex);
			}
		}
	}
	
	@Override
	public void stop() throws Exception {
		// Shuts down every pool in the manager, including ones created elsewhere, and then drops
		// all EventDelegate subscriptions.
		ThreadPoolExecutorManager.getInstance().shutdownAllThreadPool();
		EventDelegate.getInstance().removeAllSubscribe();
		EventDelegate.getInstance().dispose();
	}


}
