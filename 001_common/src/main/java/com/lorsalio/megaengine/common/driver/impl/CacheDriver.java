/*
 * Creates Ehcache caches in the process-wide CacheManager from the driver's nested properties, and
 * removes them again on stop. Each nested entry whose key does not end in Factory becomes one
 * cache of that name. Inside it, Properties values whose key ends in Factory become factory
 * configurations added through add methods, ThreadPool entries are only logged, and every other
 * value is applied through a matching set method. The names of the created caches are kept in
 * cacheNames, so stop removes exactly those caches.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.ObjectExistsException;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;

import org.apache.commons.lang3.reflect.MethodUtils;

public class CacheDriver extends AbstractDriver {

	protected ArrayList<String> cacheNames = new ArrayList<>();

	public void start() throws Exception {
		String name = getPropertyAsString("name");
		initCache(name);
	}

	/**
	 * Synchronized so that concurrent calls build caches one after another. An empty properties
	 * map creates nothing.
	 */
	protected synchronized void initCache(String name)
			throws ObjectExistsException {
		if (getPropertiesMap().size() > 0) {
			Log.warn(getLogger(), getClass(), "Create. Cache[" + name + "]");
			createCache(getPropertiesMap());
			Log.warn(getLogger(), getClass(), "Created. Cache[" + name + "]");
		}
	}

	public CacheManager getCacheManager() {
		return CacheManager.getInstance();
	}

	/**
	 * A failure in one cache, such as a name already in the CacheManager or an entry that is not
	 * Properties, is logged, and the next entry is still processed.
	 */
	protected void createCache(Map<String, Object> cachePropertiesMap)
			throws ObjectExistsException {

		Iterator<String> iterator = cachePropertiesMap.keySet().iterator();
		while (iterator.hasNext()) {
			String propName = iterator.next();
			try{
				
				if (propName.endsWith("Factory")) {
					continue;
				}
				
				CacheConfiguration cacheConfiguration = new CacheConfiguration();
				cacheConfiguration.setName(propName);
				
				Properties cacheProperties = (Properties) cachePropertiesMap
						.get(propName);
				// 설정 정보를 lookup 해서 팩토리 설정을 생성
				Iterator<Object> cacheProperty = cacheProperties.keySet()
						.iterator();
				while (cacheProperty.hasNext()) {

					String cachePropName = (String) cacheProperty.next();
					if ((cacheProperties.get(cachePropName) instanceof Properties)
							&& cachePropName.endsWith("Factory")) {
						Properties cacheEventListenerProperties = (Properties) cacheProperties
														.get(cachePropName);
						
						Object factoryConfiguration = null;
						
						try {

							// Four factory kinds are recognised, ignoring case. Any other key
							// ending in Factory leaves factoryConfiguration null and is skipped
							// without a log.
							if(cachePropName.equalsIgnoreCase("bootstrapCacheLoaderFactory")){
								factoryConfiguration = new CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration();
							}
							else if(cachePropName.equalsIgnoreCase("cacheLoaderFactory")){
								factoryConfiguration = new CacheConfiguration.CacheLoaderFactoryConfiguration();
							}
							else if(cachePropName.equalsIgnoreCase("cacheExtensionFactory")){
								factoryConfiguration = new CacheConfiguration.CacheExtensionFactoryConfiguration();
							}
							else if(cachePropName.equalsIgnoreCase("cacheEventListenerFactory") || 
								cachePropName.equalsIgnoreCase("rmiCacheEventListenerFactory") ){
								factoryConfiguration = new CacheConfiguration.CacheEventListenerFactoryConfiguration();
								// The rmi prefix is dropped so that rmiCacheEventListenerFactory
								// maps to the same addCacheEventListenerFactory method as the
								// plain name.
								if(cachePropName.equalsIgnoreCase("rmiCacheEventListenerFactory")) {
									cachePropName = cachePropName.substring(3);
								}
							}
							
							// A factory entry without a class property is ignored. The properties
							// and propertySeparator values are passed through as given, even when
							// they are null.
							if (factoryConfiguration != null && cacheEventListenerProperties
											.getProperty("class") != null) {

								((FactoryConfiguration) factoryConfiguration)
										.setClass(cacheEventListenerProperties
												.getProperty("class"));
								((FactoryConfiguration) factoryConfiguration)
										.setProperties(cacheEventListenerProperties
												.getProperty("properties"));
								((FactoryConfiguration) factoryConfiguration)
										.setPropertySeparator(cacheEventListenerProperties
												.getProperty("propertySeparator"));
								
								// The add method name is built from the key, so cacheLoaderFactory
								// becomes addCacheLoaderFactory, which is invoked reflectively
								// with the configuration object.
								MethodUtils.invokeMethod(
										cacheConfiguration, "add"
												+ cachePropName.substring(0, 1).toUpperCase()
												+ cachePropName.substring(1),
										new Object[] { factoryConfiguration });

								if (Log.isInfoEnabled(getLogger())) {
									Log.warn(getLogger(),
											getClass(),
											"Add. Cache[" + propName + "], CacheFactory["
													+ cachePropName + "]");
								}
							}
 						} catch (Exception e) {
							Log.severe(getLogger(), 
									getClass(), "Error in add. Cache["
													+ propName
													+ "], CacheFactory["
													+ cachePropName + "]", e);
						}
					}
					else if((cacheProperties.get(cachePropName) instanceof Properties) && 
								cachePropName.endsWith("ThreadPool")){

						if (Log.isFineEnabled(getLogger())) {
							getLogger().fine("Cache ThreadPool Properties[" + cachePropName + "]");
						}
						
					}
					else {
						setConfiguation(cacheConfiguration, cachePropName,
								cacheProperties.get(cachePropName));
					}
				}
				
				// The cache is built only after all its settings are applied, and its name is
				// recorded only once addCache succeeds.
				Ehcache cache = new Cache(cacheConfiguration);
				CacheManager.getInstance().addCache(cache);
				cacheNames.add(cache.getName());
				Log.info(getLogger(), getClass(), "Created. Cache["
						+ cache.getName() + "]");
			}
			catch(Exception ex){
				Log.severe(getLogger(), getClass(),
						"Error in create. Cache[" + propName + "]", ex);
			}
		}
	}

	/**
	 * 설정값을 set 메서드를 통해 cache configuration 에 반영한다.
	 * 
	 * @param defaultCacheConfiguration
	 * @param propName
	 * @param paramValue
	 */
	protected void setConfiguation(Object defaultCacheConfiguration,
			String propName, Object paramValue) {

		// Keys ending in "IntervalSeconds" are parsed as Long and other keys as Integer.
		// Non-numeric "true" or "false" (any case) becomes a Boolean, and any other text stays a
		// String.
		Class<?>[] parameterTypes = new Class[] { String.class };

		// The setter name comes from the key, so maxEntriesLocalHeap=1000 becomes a call to
		// setMaxEntriesLocalHeap with Integer 1000, and eternal=false becomes a call to setEternal
		// with Boolean false.
		String methodName = "set" + propName.substring(0, 1).toUpperCase()
				+ propName.substring(1);

		try {
			if(propName.endsWith("IntervalSeconds")){
				paramValue = Long.parseLong((String)paramValue);
				parameterTypes = new Class[] { Long.class };
			}
			else{
				paramValue = Integer.parseInt((String)paramValue);
				parameterTypes = new Class[] { Integer.class };
			}
		} catch (NumberFormatException ne) {
			if (((String) paramValue).equalsIgnoreCase("true")
					|| ((String) paramValue).equalsIgnoreCase("false")) {
				paramValue = Boolean.valueOf((String) paramValue);
				parameterTypes = new Class[] { Boolean.class };
			}
		}

		try {
			MethodUtils.invokeMethod(defaultCacheConfiguration, methodName,
					new Object[] { paramValue });
		} catch (NoSuchMethodException e) {
			Log.finest(getLogger(), getClass(), "Method not found. [" + methodName + "]");
		} catch (Exception e) {
			Log.severe(getLogger(), getClass(),
					this.getClass().getName() + " error in configuration setting.",
							e);
		}
	}

	/**
	 * Removes only the caches this driver recorded and logs their status before and after each
	 * removal. The list is then cleared so that a later start can record the caches again.
	 */
	public void stop() throws Exception {
		String name = getPropertyAsString("name");
		Log.info(getLogger(), getClass(), "Stooping driver. [" + name + "]");
			Iterator<String> iterator = cacheNames.iterator();
			while (iterator.hasNext()) {
				String cacheName = iterator.next();
				Ehcache ehcache = CacheManager.getInstance().getEhcache(
						cacheName);
				Log.warn(getLogger(), getClass(), "Remove. Cache["
						+ cacheName + "], EhCache Status["
						+ ehcache.getStatus() + "]");
				CacheManager.getInstance().removeCache(cacheName);
				Log.warn(getLogger(), getClass(), 
						"Removed. Cache[" + cacheName
								+ "], EhCache Status[" + ehcache.getStatus()
								+ "]");
			}
		cacheNames.clear();
	}
}
