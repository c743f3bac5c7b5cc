/*
 * Registers and unregisters objects with the JVM's platform MBean server. String names are parsed
 * into ObjectName and passed to the ObjectName overloads, which make the isRegistered check and
 * the server call. The type/name/category overloads first build a name in the Megaware domain
 * through getBaseObjectName. The Quietly variants wrap the same calls, catch any Throwable and log
 * it as a warning only when a logger is given. A null instance, or a null or empty name, makes the
 * String and ObjectName overloads return false instead of throwing.
 */
package com.lorsalio.megaengine.util.jmx;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class JmxUtility
{
	public static final String MEGAWARE = "Megaware";
	
	private static final String DOMAIN_SEP_CHAR = ":";
	private static final String COMMA_SEP = ",";
	
	public static MBeanServer getMBeanServer()
	{
		return ManagementFactory.getPlatformMBeanServer();
	}
	
	public static boolean registerMBean(Object instance, String type, String name, String category, Logger logger) throws Exception
	{
		// Passes true, so an MBean already registered under the built name is replaced rather than
		// kept.
		return registerMBean(instance, getBaseObjectName(type, name, category), true, logger);
	}
	
	/**
	 * Registers Mbean by getting JMX mbean object name from type, name and category.
	 */
	public static void registerMBeanQuietly(Object instance, String type, String name, String category, Logger logger)
	{
		ObjectName mbeanName = null;
		
		try
		{
			// Any failure while building the name, such as all three parts being empty, is
			// swallowed without logging and leaves mbeanName null, so nothing is registered.
			mbeanName = getBaseObjectName(type, name, category);
		}
		catch(Exception e){}
		
		if(mbeanName == null)
		{
			return;
		}
		
		registerMBeanQuietly(instance, mbeanName, true, logger);
	}
	
	public static boolean registerMBean(Object instance, String nameString, boolean 
			removeIfRegisteredAlready, Logger logger) throws InstanceAlreadyExistsException, 
			MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException,
			NullPointerException, InstanceNotFoundException
	{		
		if(instance == null || nameString == null || nameString.length() == 0)
		{
			return false;
		}
		
		return registerMBean(instance, new ObjectName(nameString), removeIfRegisteredAlready, logger);
	}
	
	public static boolean registerMBean(Object instance, ObjectName name, boolean 
			removeIfRegisteredAlready, Logger logger)
			throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException, InstanceNotFoundException
	{		
		if(instance == null || name == null)
		{
			return false;
		}
		
		MBeanServer mbeanServer = getMBeanServer();
				
		// A fresh registration is logged at INFO; replacing an existing one below is logged only
		// at FINE.
		if(!mbeanServer.isRegistered(name))
		{
			mbeanServer.registerMBean(instance, name);

			if(logger != null && logger.isLoggable(Level.INFO))
			{
				logger.info("Registered MBean["+ name +"]");	
			}
			
			return true;
		}
		else
		{
			if(removeIfRegisteredAlready)
			{
				// The existing MBean is removed first because the server rejects a second
				// registration under the same name with InstanceAlreadyExistsException.
				mbeanServer.unregisterMBean(name);
				mbeanServer.registerMBean(instance, name);
				
				if(logger != null && logger.isLoggable(Level.FINE))
				{
					logger.fine("Registered MBean["+ name +"]");	
				}
				
				return true;
			}
			else
			{
				// With replacement turned off, a name that is already taken is reported as false
				// and the existing MBean stays registered.
				return false;
			}
		}
	}
	
	public static boolean unregisterMBean(String type, String name, String category) throws Exception
	{		
		// An empty type returns false without building a name, even when name or category is set.
		if(type == null || type.length() == 0)
		{
			return false;
		}
		
		return unregisterMBean(getBaseObjectName(type, name, category));
	}
	
	public static boolean unregisterMBean(String nameString) throws 
			MBeanRegistrationException, InstanceNotFoundException, MalformedObjectNameException, NullPointerException
	{		
		if(nameString == null || nameString.length() == 0)
		{
			return false;
		}
		
		return unregisterMBean(new ObjectName(nameString));
	}
	
	public static boolean unregisterMBean(ObjectName name)
			throws MBeanRegistrationException, InstanceNotFoundException
	{
		if(name == null)
		{
			return false;
		}
		
		MBeanServer mbeanServer = getMBeanServer();
		
		// A name that is not registered returns false, so unregistering the same name a second
		// time returns false instead of throwing.
		if(mbeanServer.isRegistered(name))
		{
			mbeanServer.unregisterMBean(name);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void registerMBeanQuietly(Object instance, String name, 
			boolean removeIfRegisteredAlready, Logger logger)
	{
		try
		{
			// Catching Throwable also covers runtime exceptions and errors from ObjectName parsing
			// or the MBean server, so no failure reaches the caller.
			registerMBean(instance, name, removeIfRegisteredAlready, logger);		
		}
		catch(Throwable t)
		{
			if(logger != null && logger.isLoggable(Level.WARNING))
			{
				logger.warning("Failed registered MBean["+ name +"] :" + t.getLocalizedMessage());	
			}
		}
	}
	
	public static void registerMBeanQuietly(Object instance, ObjectName name, 
			boolean removeIfRegisteredAlready, Logger logger)
	{
		try
		{
			registerMBean(instance, name, removeIfRegisteredAlready, logger);		
		}
		catch(Throwable t)
		{
			if(logger != null && logger.isLoggable(Level.WARNING))
			{
				logger.warning("Failed registered MBean["+ name +"] :" + t.getLocalizedMessage());	
			}
		}
	}
	
	public static void unregisterMBeanQuietly(String name, Logger logger)
	{
		try
		{
			// Logs at FINE only when an MBean was actually removed; a name that was not registered
			// is passed over silently.
			if(unregisterMBean(name) && logger != null && logger.isLoggable(Level.FINE))
			{
				logger.fine("Unregistered MBean["+ name +"]");	
			}
		}
		catch(Throwable t)
		{
			if(logger != null && logger.isLoggable(Level.WARNING))
			{
				logger.warning("Failed to unregister MBean["+ name +"]:" + t.getLocalizedMessage());	
			}
		}
	}
	
	public static void unregisterMBeanQuietly(ObjectName name, Logger logger)
	{
		try
		{
			if(unregisterMBean(name) && logger != null && logger.isLoggable(Level.FINE))
			{
				logger.fine("Unregistered MBean["+ name +"]");
			}
		}
		catch(Throwable t)
		{
			if(logger != null && logger.isLoggable(Level.WARNING))
			{
				logger.warning("Failed to unregister MBean["+ name +"]:" + t.getLocalizedMessage());	
			}
		}
	}
	
	/**
	 * Builds "Megaware:" followed by a key=value pair for each non-empty part, in type, name,
	 * category order, joined by commas. For example, type "Cache", name "main" and a null category
	 * give Megaware:type=Cache,name=main. A part that already ends in a comma after trimming gets
	 * no extra separator, so type "Cache," with name "main" gives the same result.
	 */
	public static ObjectName getBaseObjectName(String type, String name, String category) throws Exception
	{
		StringBuilder buf = new StringBuilder(JmxUtility.MEGAWARE).append(DOMAIN_SEP_CHAR);
		boolean addComma = false;
		
		if(type != null && type.length() > 0)
		{
			buf.append("type=").append(type);
			if(!type.trim().endsWith(COMMA_SEP))
				addComma = true;
		}
		
		if(name != null && name.length() > 0)
		{
			if(addComma)
				buf.append(COMMA_SEP);
			
			buf.append("name=").append(name);
			if(!name.trim().endsWith(COMMA_SEP))	
				addComma = true;
		}
		
		if(category != null && category.length() > 0)
		{
			if(addComma)
				buf.append(COMMA_SEP);
			
			buf.append("category=").append(category);
		}
		
		// With all three parts empty the string is just "Megaware:", which has no key property, so
		// the ObjectName constructor throws MalformedObjectNameException.
		return new ObjectName(buf.toString());
	}
}
