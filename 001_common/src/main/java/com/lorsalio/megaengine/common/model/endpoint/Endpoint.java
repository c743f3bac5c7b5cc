/*
 * Models an "endpoint" element on AbstractBase whose path is kept as the "endpointPath" attribute
 * instead of a Java field.
 */
package com.lorsalio.megaengine.common.model.endpoint;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class Endpoint extends AbstractBase {
	private static final long serialVersionUID = -6207871667137210739L;

	public static final String EndpointPath = "endpointPath";

	public Endpoint() {
		super("endpoint");
	}

	public void setEndpointPath(String endpointPath) {
		this.setAttribute(EndpointPath, endpointPath);
	}
}
