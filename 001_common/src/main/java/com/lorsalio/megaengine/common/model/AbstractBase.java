/*
 * Base for named model elements: the name lives in the name attribute, and the helpers parse other
 * attributes into primitives, returning a fallback instead of throwing.
 */
package com.lorsalio.megaengine.common.model;

public abstract class AbstractBase extends CommonModel {
	private static final long serialVersionUID = -1067639326559461044L;
	
	public static final String Name = "name";
	
	public AbstractBase(String localName) {
		super(localName);
	}
	
	public String getName() {
		return getAttribute("name");
	}
	
	public void setName(String name) {
		setAttribute("name", name);
	}

	protected boolean getBooleanValue(String attributeName) {
		try {
			// parseBoolean never throws, so a missing value or anything other than "true" in any
			// letter case yields false.
			return Boolean.parseBoolean(getAttribute(attributeName));
		}catch(Exception ex) {
			return false;
		}
	}
	
	protected int getIntValue(String attributeName) {
		try {
			// A missing or non-numeric attribute yields -1, the same as a stored -1; getLongValue
			// behaves the same way.
			return Integer.parseInt(getAttribute(attributeName));
		}catch(Exception ex) {
			return -1;
		}
	}

	protected long getLongValue(String attributeName) {
		try {
			return Long.parseLong(getAttribute(attributeName));
		}catch(Exception ex) {
			return -1;
		}
	}
}
