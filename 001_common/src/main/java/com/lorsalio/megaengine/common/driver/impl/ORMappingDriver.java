/*
 * Builds one Hibernate SessionFactory from this driver's properties and from mapping resources
 * listed in an XML mapping file, then gives out sessions and transaction helpers on top of it.
 * start runs createSessionFactories, which turns the driver properties into Hibernate settings,
 * resolves the mapping file, walks its table and package entries to add resources, applies the
 * optional naming strategy and default connection provider, and builds the factory. The session
 * methods all use the sessionFactory field, so start must have completed before they are called,
 * and stop closes the factory and clears it.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.classloader.ClassUtil;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Element;

public class ORMappingDriver extends AbstractDriver {

	public static final String NAME = "ORMapping";
	
	/**
	 * Driver type keys, each naming one configured ORMapping driver instance; PublicKeyDriver
	 * looks up the COMMON_TYPE one through DriverBase.
	 */
	public static final String COMMON_TYPE = "CommonORMapping";
	public static final String CONFIGURATION_TYPE = "ConfigurationORMapping";
	public static final String MONITOR_TYPE = "MonitorORMapping";
	public static final String REGISTRY_TYPE = "RegistryORMapping";
	public static final String TRANSFORM_TYPE = "TransformORMapping";
	public static final String ROUTE_TYPE = "RouteORMapping";
	public static final String MEDIATE_TYPE = "MediateORMapping";
	public static final String ORCHESTRATE_TYPE = "OrchestrateORMapping";
	public static final String CUSTOM_TYPE = "CustomORMapping";
	
	/**
	 * Assigned only at the end of a successful build, so a failed start leaves it at its previous
	 * value.
	 */
	private SessionFactory sessionFactory = null;
	
	@Override
	public void start() throws Exception {
		createSessionFactories();
	}
	
	/**
	 * Copies every driver property into Hibernate settings: each value is passed through
	 * MegawareConstant.getValue and kept unchanged when that returns null, and each value is cast
	 * to String, so a non-String value throws ClassCastException.
	 */
	Properties createConfiguratonProperties() {
		Properties properties = new Properties();
		for(String key : getPropertyMap().keySet()){
			String value = (String) getPropertyMap().get(key);
			String replacedValue = MegawareConstant.getValue(value);
			if(replacedValue != null){
				value = replacedValue;
			}
			if(replacedValue == null){
				replacedValue = value;
			}
			
			// Keys are normalised to the Hibernate namespace, for example "dialect" becomes
			// "hibernate.dialect" while "hibernate.show_sql" stays as it is; driver-only keys such
			// as "datasource" are prefixed too.
			if(!key.startsWith("hibernate.")){
				key = "hibernate." + key;
			}
			
			properties.put(key,value);
		}
		return properties;
	}
	
	void createSessionFactories() throws Exception {
		Properties configuratonProperties = this.createConfiguratonProperties();
		// The datasource name is also stored under its bare key, next to the prefixed copy made
		// above.
		String datasource = getPropertyAsString("datasource");
		if(datasource != null){
			configuratonProperties.setProperty("datasource", datasource);
		}
		final Configuration configuration = new Configuration();
		configuration.setProperties(configuratonProperties);
		String orMappingFilePath = getPropertyAsString("orMappingFilePath");
		
		if(orMappingFilePath == null){
			throw new FileNotFoundException("ORMappingFile does not exist.");
		}
		
		// A path that does not exist as given is retried relative to the webapp config directory,
		// so "conf/or.xml" becomes "<webappConfig>/conf/or.xml"; only when both are missing does
		// start fail.
		File orMappingFile = new File(orMappingFilePath);
		if(!orMappingFile.exists()){
			String webappConfig = MegawareConstant.getWebappConfig();
			orMappingFile = new File(webappConfig + File.separator + orMappingFilePath);
		}
		if(!orMappingFile.exists()){
			throw new FileNotFoundException("ORMappingFile does not exist. : " + orMappingFilePath );
		}
		DomConfig orMappingDomConfig = new DomConfig(orMappingFile);		
	
		String tablesMappingName = getPropertyAsString("orMappingTables");
		// Two-level lookup: the orMappingTables entry lists package names, and each package entry
		// lists the mapping resources; if the table entry is absent, no resources are added and
		// the factory is built without mappings.
		Element packagesE = (Element)orMappingDomConfig.getProperty("/megaengine/or-mappping/properties[@name='" + tablesMappingName + "']", XPathConstants.NODE);
		if(packagesE != null){
			/** <property name="package"> **/
			List<String> packageNames = getPropertyAsList(packagesE, "package");
			if(packageNames != null){
				for (String packageName : packageNames) {
					Element resourcesE = (Element)orMappingDomConfig
							.getProperty("/megaengine/packages/properties[@name='" + packageName + "']", XPathConstants.NODE);
					List<String> resourceNames = getPropertyAsList(resourcesE, "resource");
					if(resourceNames != null){
						for (String resourceName : resourceNames) {
							// A bad resource is logged and skipped, so the factory is still built
							// from the rest.
							try {
								configuration.addResource(resourceName);
							} catch(Exception ex){
								Log.severe(getLogger(), getClass(), "Can not add resource. : " + resourceName, ex);
							}
						}
					}
				}
			}
		}
		
		if(configuration.getProperties().containsKey("hibernate.physical_naming_strategy")){
			// The strategy value is a class name that is instantiated reflectively and cast, so it
			// must name a PhysicalNamingStrategy implementation.
			PhysicalNamingStrategy physicalNmSy = (PhysicalNamingStrategy)ClassUtil.newInstance(configuration.getProperty("hibernate.physical_naming_strategy"));
			configuration.setPhysicalNamingStrategy(physicalNmSy);
		}
		
		if(!configuration.getProperties().containsKey("hibernate.connection.provider_class")){
			// Without an explicit provider the DBCP-based provider is used.
			configuration.setProperty("hibernate.connection.provider_class", "com.lorsalio.megaengine.common.hibernate.DbcpConnectionProvider");
		}
		if(Log.get().getLogger().isLoggable(Level.FINE)){
			Log.fine(getLogger(), getClass(), "hibernate.connection.provider_class : " + configuration.getProperty("hibernate.connection.provider_class"));
		}
		SessionFactory sessionFactory = null;
		// Building happens under the inherited syncObject lock, so builds that use the same lock
		// never run at the same time.
		synchronized(syncObject) {
			StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties());
			sessionFactory = configuration.buildSessionFactory(builder.build());
		}
		
		if(getPropertyAsBoolean("statisticsEnable")) {
			sessionFactory.getStatistics().setStatisticsEnabled(true);
		}
		
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void stop() throws Exception {
		sessionFactory.close();
		sessionFactory = null;
	}
	
	public SessionFactory getSessionFactory() {
		return sessionFactory;		
	}
	
	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}
	
	/**
	 * Returns the current-context session with a transaction begun; if beginning fails, the
	 * session is closed before the exception is rethrown, so the caller gets either an open
	 * transaction or an exception.
	 */
	public Session getBeginTransactionSession() {
		Session session = sessionFactory.getCurrentSession();
		
		try {
			if (session != null) {
				session.beginTransaction();
			}
		} catch(Exception ex) {
			closeSession(session);
			throw ex;
		}

		return session;
	}
	
	/**
	 * Commits only when the session is connected. On failure, rollback is attempted with its
	 * errors ignored, the session is closed, and the exception is rethrown.
	 */
	public void commit(Session session) {
		if(session != null) {
			if(session.isConnected() && session.getTransaction() != null) {				
				try {
					session.getTransaction().commit();
				} catch(Exception ex) {
					try {
						if(session != null && session.getTransaction() != null) {
							session.getTransaction().rollback();
						}
					} catch(Exception subEx) {}
					
					closeSession(session);
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Rolls back only an open session; any error during rollback is swallowed after closing the
	 * session, and on success the session is left open for the caller to close.
	 */
	public void rollback(Session session) {
		try {
			if(session != null) {
				if(session.isOpen()) {
					if(session.getTransaction() != null) {
						session.getTransaction().rollback();
					}
				}
			}
		} catch(Exception ex) {
			closeSession(session);
		}
	}

	/**
	 * Null is ignored and close errors are swallowed, so this can be called from cleanup paths
	 * without masking the original exception.
	 */
	public void closeSession(Session session) {
		try {
			if(session != null) {
				session.close();
			}
		} catch(Exception subEx) {}
	}
	
}
