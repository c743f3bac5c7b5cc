package com.lorsalio.megaengine.common.driver;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Driver property 해석 및 호출을 담당하는 클래스
 */
public abstract class AbstractDriverProperties extends BaseDriver {

	/**
	 * Both maps are LinkedHashMaps, so iteration follows the order in which entries were added.
	 */
	public AbstractDriverProperties() {
		setLogger(LoggerFactory.getLogger(this.getClass()));
		setPropertyMap(new LinkedHashMap<String, Object>());
		setPropertiesMap(new  LinkedHashMap<String,Object>());
	}

	private Element element;
	private Map<String, Object> propertyMap;

	/**
	 * Only String values go through MegawareConstant; a non-null result replaces the value. Other
	 * types are stored as given.
	 */
	public void setProperty(String key, Object value) {
		// [BEGIN] megaware replace
		if(value instanceof String) {
			String replacedValue = MegawareConstant.getValue((String)value);
			if (replacedValue != null) {
				value = replacedValue;
			}
		}
		// [END] megaware replace
		getPropertyMap().put(key, value);
	}

	public Object getProperty(String key) {
		if (getPropertyMap() != null) {
			return getPropertyMap().get(key);
		} else {
			return null;
			}

	}

	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	private void setPropertyMap(Map<String, Object> propertyMap) {
		this.propertyMap = propertyMap;
	}
	
	/**
	 * Throws ClassCastException if the stored value is not a String.
	 */
	public String getPropertyAsString(String key) {
		return (String)getPropertyMap().get(key);
	}
	public int getPropertyAsInt(String key) {
		// A missing key gives parseInt(null), which throws NumberFormatException. There is no
		// default here.
		return Integer.parseInt((String)getPropertyMap().get(key));
	}


	/**
	 * Returns the property as an int, or a default value if it is missing or
	 * malformed.
	 */
	public int getPropertyAsInt(String key, int defaultValue) {
		// A blank key or a missing or malformed value returns defaultValue. A non-String value
		// throws ClassCastException, which is not caught.
		if (key == null || key.trim().length() < 1)
			return defaultValue;
		try {
			return Integer.parseInt((String) getPropertyMap().get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the property as an long, or a default value if it is missing or
	 * malformed.
	 */
	public long getPropertyAsLong(String key, long defaultValue) {
		if (key == null || key.trim().length() < 1) {
			return defaultValue;
		}
		try {
			return Long.parseLong((String) getPropertyMap().get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the property as a boolean, or false if it cannot be read.
	 */
	public boolean getPropertyAsBoolean(String key) {
		try {
			// parseBoolean never throws, so a missing value gives false. The catch only handles a
			// non-String value.
			return Boolean.parseBoolean((String) getPropertyMap().get(key));
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns the property as a boolean, or a default value if it cannot be
	 * read.
	 */
	public boolean getPropertyAsBoolean(String key, boolean defaultValue) {
		try {
			// A missing key returns defaultValue. The default also applies when the
			// stored value is not a String.
			Object value = getPropertyMap().get(key);
			if (value == null) {
				return defaultValue;
			}
			return Boolean.parseBoolean((String) value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	

	/*********************************************************/
	// nested properties
	/*********************************************************/
	
	
	private  Map<String, Object>   propertiesMap;


	public Map<String, Object> getPropertiesMap() {
		return propertiesMap;
	}

	private void setPropertiesMap(Map<String, Object> propertiesMap) {
		this.propertiesMap = propertiesMap;
	}

	public void addProperties(String name, Properties prop) {
		// A second call with the same name replaces the first Properties.
		getPropertiesMap().put(name, prop);
	}
	
	
	/*********************************************************/
	// properties
	/*********************************************************/
	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	
	protected boolean getAttributeAsBoolean(Element element,String name) {
		boolean b=false;
		try {
		   // A missing attribute parses as false. A null element throws inside the try, so it also
		   // gives false.
		   b = Boolean.parseBoolean(element.getAttribute(name));
		} catch (Exception e) {
		}
		return b;
	}

	
	
	protected boolean getMapValueAsBoolean(Map<String, String> map, String key) {
		boolean b = false;
		// A null map throws here, outside the try, so that exception is not caught.
		String s = map.get(key);
		try {
			b = Boolean.parseBoolean(s);
		} catch (Exception e) {
		}
		return b;
	}


}
