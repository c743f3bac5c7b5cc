/*
 * Contract for a pluggable driver. A driver is configured from an XML element, single properties
 * and named Properties groups, then started and stopped through DriverBase.
 */
package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.common.logger.LoggerHandler;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Driver
 */
public interface Driver extends LoggerHandler {

	public Element getElement();
	public void setElement(Element element);
	public void setProperty(String key, Object value);
	public Object getProperty(String key);

	/**
	 * start
	 * @throws Exception
	 */
	public void start() throws Exception;
	
	public void stop() throws Exception;

	
	public Map<String, Object> getPropertiesMap();
	public void addProperties(String name, Properties prop);

}
