/*
 * Turns the driver elements of an XML config into Driver instances. build selects every
 * //drivers/driver node by XPath. buildDrivers builds each one, gives it a logger and keeps the
 * non-null results. buildDriver checks the use flag and whether the name is already registered in
 * DriverBase, loads the class through the context class loader, and copies property and properties
 * children into the driver. Drivers are neither started nor registered here; DriverBase.addDrivers
 * does that.
 */
package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.common.logger.AbstractLoggerHandler;
import com.lorsalio.megaengine.util.classloader.ClassloaderUtil;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.mobicware.core.xml.util.NodeWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DriverBuilder extends AbstractLoggerHandler {

	private DomConfig domConfig;

	/**
	 * Parses the file at configPath into a DomConfig; parse errors propagate out of the
	 * constructor.
	 */
	public DriverBuilder(String configPath)  throws Exception {
		this(new DomConfig(new File(configPath)));
	}
	public DriverBuilder(DomConfig domConfig) {
		this.domConfig = domConfig;
	}
	
	
	public List<Driver> build() throws Exception {
		List<Driver>  list = null;
		// If this lookup returns null, build returns null rather than an empty list, so callers
		// must check.
		NodeList drivers = (NodeList) domConfig.getProperty("//drivers/driver", XPathConstants.NODESET);
		if (drivers != null) {
			list = buildDrivers(drivers);
		}
		return list;
	}

	List<Driver> buildDrivers(NodeList drivers) {
		List<Driver> list = new ArrayList<Driver>();
		for (int i = 0; i < drivers.getLength(); i++) {
			Element driverE = (Element) drivers.item(i);
			logElement(driverE);
			Driver driver = null;
			try {
				driver = buildDriver(driverE);
				if(driver != null) {
					Logger logger =null;
					// The logger named by loggerName is used when it exists. LogManager returns
					// null for an unknown name, and the shared Log logger is then the fallback.
					String loggerName = (String)driver.getProperty("loggerName");
					if(loggerName != null && loggerName.length() > 0) {
						logger =LogManager.getLogManager().getLogger((String)driver.getProperty("loggerName"));
					}
					if(logger == null) {
						logger=Log.get().getLogger();					
					}
					driver.setLogger(logger);
				}
			} catch (Exception e) {
				// A failing element is logged and skipped, so the returned list holds only drivers
				// that were fully built.
				Log.severe(getLogger(), this.getClass(), "Error in build.", e);
			}
			
			if (driver != null) {
				list.add(driver);
			}
		}
		return list;
	}

	protected void logElement(Element driverE) {
		if(driverE == null) {
			return;
		}
		try {
			// The element is serialized only when FINER is enabled, and serializer errors are
			// swallowed because this is logging only.
			if (Log.isFinerEnabled(getLogger())) {
				Log.finer(getLogger(), this.getClass(), "Driver properties.\n" + NodeWriter.writeToString(driverE));
			}
		} catch (Exception e) {
		}
	}

	Driver buildDriver(Element driverE) throws Exception {
		Driver driver = null;
		// class, name and use come from property children matched by name ignoring case, not from
		// attributes of the driver element.
		String clzpath = getProperty(driverE, "class");
		String name = getProperty(driverE, "name");
		// Only the text "true", in any case, enables the driver; for example, use="yes" parses as
		// false and the method returns null.
		boolean use = Boolean.parseBoolean(getProperty(driverE, "use"));
		if (!use) {
			Log.warn(getLogger(), this.getClass(), "Don't use driver. Driver[" + name + "]");
			return null;
		}

		// 0. 기존에 Driver Instance가 존재하는지 체크
		driver = DriverBase.getInstance().getDriver(name);
		// A name already registered in DriverBase makes the build fail, and buildDrivers logs the
		// failure and skips the element.
		if (driver != null) {
			throw new  Exception("Driver[" + name + " ] is exist.");
		}
		
		// 1. driver class loading
		try {
			ClassLoader classLoader = ClassloaderUtil.getContextClassLoader();
			// The context class loader is used so that classes visible to the current thread's
			// loader can be found.
			Class<?> clz = classLoader.loadClass(clzpath);
			if (clz == null) {
				throw new NullPointerException("Not found class. :" + clzpath);
			}
			// newInstance needs an accessible no-argument constructor; the cast throws if the
			// class does not implement Driver.
			driver = (Driver)clz.newInstance();
		} catch (ClassNotFoundException e) {
			// The rethrown exception keeps the class name in its message but not the original
			// cause.
			throw new ClassNotFoundException("Not found class. : " + clzpath);
		}
		
		// 3. set property
		setProperty(driver, driverE);
		// Plain property children go into the property map first, then each properties child
		// becomes a named Properties group; the element itself is stored last.
		setPropertiesMap(driver, driverE);
		
		// 4. set element
		driver.setElement(driverE);
		return driver;
	}

	private void setPropertiesMap(Driver driver, Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) { 
				Element nodeE = (Element) node;
				// Names are matched by suffix, so a prefixed tag such as ns:properties also
				// counts.
				if(nodeE.getNodeName().endsWith("properties")) {
					String name = nodeE.getAttribute("name");
					if(name != null) {
						Properties prop = getElementToProperties(nodeE);
						driver.addProperties(name,prop);
					}
				}
			}
		}
	}
	
	private Properties getElementToProperties(Element  element) {
		Node node = element.getFirstChild();
		Properties prop = new Properties();
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");

					// [BEGIN] megaware replace
					String replacedValue = MegawareConstant
							.getValue(value);
					// When MegawareConstant.getValue returns a non-null value for the raw value,
					// that value replaces it.
					if (replacedValue != null) {
						value = replacedValue;
					}
					// [END] megaware replace

					if (name != null && value != null) {
						prop.put(name, value);
					}
				}else if (nodeE.getNodeName().endsWith("properties")) {
					// Recursion lets groups nest to any depth. The child is stored as a Properties
					// value, so readers need get, because Properties.getProperty returns null for
					// values that are not strings.
					Properties chidPropperties=getElementToProperties(nodeE);
					String name = nodeE.getAttribute("name");
					prop.put(name, chidPropperties);
				}
			}
		}
		return prop;
	}

	private void setProperty(Driver driver, Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");
					if (name != null && value != null) {
						// Values are passed raw here; AbstractDriverProperties.setProperty does
						// the MegawareConstant replacement, whereas the Properties groups are
						// replaced while they are built.
						driver.setProperty(name, value);
					}
				}
			}
		}
	}
	private String getProperty(Element element, String propName) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if (nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					// Returns the value of the first matching property, or null when none matches;
					// propName must not be null.
					if (propName.equalsIgnoreCase(name)) {
						return  nodeE.getAttribute("value");
					}
				}
			}
		}
		return null;
	}

}
