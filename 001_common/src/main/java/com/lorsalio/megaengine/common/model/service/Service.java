/*
 * A "service" element on AbstractBase whose name and path are kept as attributes, keyed by the two
 * public constants.
 */
package com.lorsalio.megaengine.common.model.service;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class Service extends AbstractBase {
	private static final long serialVersionUID = 2082590796935682255L;

	/**
	 * These constants are the attribute keys that the setters pass to setAttribute.
	 */
	public static final String ServiceName = "serviceName";
	public static final String ServicePath = "servicePath";

	public Service() {
		super("service");
	}

	public void setServiceName(String val) {
		setAttribute(ServiceName, val);
	}

	public void setServicePath(String val) {
		setAttribute(ServicePath, val);
	}

}
