/*
 * Builds and tears down the process-wide Ehcache CacheManager from this driver's configuration.
 * start reads the name property, creates the manager through createConfiguration, and then sets up
 * caches through the inherited initCache, so the manager exists before any cache is initialized.
 * createConfiguration assembles three parts: an optional disk store directory, a default cache
 * whose settings come from the driver element's properties, and factory entries from property
 * groups whose names end in Factory. stop removes each cache named in the inherited cacheNames,
 * then removes whatever the manager still holds and shuts it down.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.monitor.EventDelegate;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;

import org.apache.commons.lang3.reflect.MethodUtils;

public class CacheManagerDriver extends CacheDriver
{
    EventDelegate eventDelegate;

	/** 
	 * Create CacheManager.
	 */
    @Override
    public void start() throws Exception 
    {
        String name = this.getPropertyAsString("name");
        this.initCacheManager(name);
        this.initCache(name);
    }

    
	/** 
	 * initCacheManager.
	 * @param name the name of cache manager
	 * @throws Exception
	 */
	protected synchronized void initCacheManager(String name) throws Exception
    {
        Log.info(getLogger(), this.getClass() , "Create. CacheManager["+ name +"]");
        
        Configuration config = this.createConfiguration(name);
        // CacheManager.create registers the singleton that stop later reaches through
        // CacheManager.getInstance; createConfiguration receives the name but does not use it.
        CacheManager.create(config);
        
        Log.info(getLogger(), this.getClass() , "Created. CacheManager["+ name +"]");
    }

    
    protected Configuration createConfiguration(String name) throws Exception
    {
    	Configuration config = new Configuration();
    	// Update checking and runtime changes to cache configuration are both turned off for this
    	// manager.
    	config.setUpdateCheck(false);
    	config.dynamicConfig(false);
    	
        // set path of DiskStore
    	// check directory.
        String path = this.getPropertyAsString("diskStorePath");
        // With no diskStorePath property, or an empty one, no disk store entry is added to the
        // configuration.
        if(path != null && path.length() > 0)
        {
	        File dir = new File(path);
	        if(!dir.exists())
	        {
	        	String megaware_home = MegawareConstant.getValue("megaware.home");
	        	// A missing directory is created only when its path contains the megaware.home
	        	// value. For example, with home H the path H/cache is created, while a path
	        	// outside H, or any path when megaware.home is unset, raises
	        	// FileNotFoundException.
	        	if(megaware_home == null || path.indexOf(megaware_home) < 0)
	        	{
		            throw new FileNotFoundException("Not found CacheDiskStoreDir. :" + path);
	        	}
	            dir.mkdirs();
	            Log.warn(getLogger(), this.getClass(), "Created CacheDiskStoreDir. : " + path);
	        }
	        // An existing path that is a plain file is rejected here.
	        if(!dir.isDirectory())
	        {
	            throw new FileNotFoundException("Not directory CacheDiskStoreDir. :" + path);
	
	        }
	        DiskStoreConfiguration diskStoreConfig = new DiskStoreConfiguration();
	        diskStoreConfig.setPath(path);
	        Log.info(getLogger(), this.getClass(), "CacheDiskStoreDir. : " + diskStoreConfig.getOriginalPath());
	        config.addDiskStore(diskStoreConfig);
        }

        // set CacheConfiguration of defaultCache.
         CacheConfiguration defaultCacheConfiguration = new CacheConfiguration();
         // This one-second interval is set before the property loop, so a property that
         // setConfiguation applies to the same setting replaces it.
         defaultCacheConfiguration.setDiskExpiryThreadIntervalSeconds(1);
         
        // Only the key set of the element's properties is used here; each value is read again
        // through getPropertyAsString and handed with its name to setConfiguation for the default
        // cache.
        Properties prop = convertElementToProperties(this.getElement());
        Iterator iter = prop.keySet().iterator();
        while(iter.hasNext())
        {
            String propName = (String) iter.next();
            String propValue = getPropertyAsString(propName);
            setConfiguation(defaultCacheConfiguration, propName, propValue);
        }
        
        config.addDefaultCache(defaultCacheConfiguration);

         // cache factory configuration
         Map<String, Object> cachePropertiesMap = this.getPropertiesMap();
         if(cachePropertiesMap.isEmpty())
         {
             return config;
         }
         
         Iterator itr = cachePropertiesMap.keySet().iterator();
         while(itr.hasNext())
         {
             String propName = (String) itr.next();
             // Only names ending in Factory count as factory groups; their value is cast to
             // Properties, and the class and properties entries are copied from it.
             if(propName.endsWith("Factory")) 
             {   
                 FactoryConfiguration factoryConfig = new FactoryConfiguration();
                 Properties factoryProperties = (Properties) cachePropertiesMap.get(propName);
                 factoryConfig.setClass(factoryProperties.getProperty("class"));
                 factoryConfig.setProperties(factoryProperties.getProperty("properties"));
                 try
                 {
                     // invoke add*Factory method of Configuration.
                     String methodName = "add" + (propName.substring(0, 1).toUpperCase()) + propName.substring(1);
                    // The method name is built from the property name, for example
                    // cacheManagerPeerProviderFactory becomes addCacheManagerPeerProviderFactory,
                    // and is invoked reflectively on the Configuration; a name with no matching
                    // add method fails here and is only logged.
                    MethodUtils.invokeMethod(config, methodName, new Object[]{factoryConfig});
                 }
                 catch(Exception e)
                 {
                     Log.severe(getLogger(), this.getClass() , "Error in add. FactoryConfig["+ propName +"]" , e);
                 }
                 // This runs after a failed invoke too, so an Add log entry alone does not show
                 // that the factory was added.
                 Log.info(getLogger(), this.getClass(), "Add. FactoryConfig["+ propName +"]");
             }
         }
         return config;
    }
      
       
	@Override
    public void stop() throws Exception
    {
        String name = this.getPropertyAsString("name");
        Log.info(getLogger(), this.getClass(), "Stopping driver. ["+ name+"]");
        
        // Each recorded cache name is removed in turn; a failure on one name is logged and the
        // loop continues with the next.
        Iterator<String> it = cacheNames.iterator();
        while(it.hasNext()) 
        {
            String cacheName = it.next();
            Ehcache ehcache = CacheManager.getInstance().getEhcache(cacheName);
            try 
            {
                if (ehcache != null) 
                {
                    Log.info(getLogger(), this.getClass() , "Remove. Cache[" +cacheName+"] EhCache Status [" + ehcache.getStatus() + "]");
                    CacheManager.getInstance().removeCache(cacheName);
                    Log.info(getLogger(), this.getClass() , "Removed.Cache [" +cacheName+"] EhCache Status [" + ehcache.getStatus() + "]");
                }
                else
                {
                    // A name the manager no longer knows becomes an exception so that it reaches
                    // the severe log in the catch below.
                    throw new NullPointerException("Not found cache. Cache["+ cacheName +"]");
                }
            } 
            catch(Exception e) 
            {
                Log.severe(getLogger(), this.getClass() , "Removed.Cache [" +cacheName+"] EhCache Status [" + (ehcache != null ? ehcache.getStatus() : null) + "]");
            }
        }
        // cacheNames is emptied so a repeated stop finds nothing to remove by name.
        cacheNames.clear();
        CacheManager.getInstance().removalAll();
        CacheManager.getInstance().shutdown();
    }
}
