/*
 * Holds one service entry as a "serviceInfo" element with servicePath and serviceName attributes,
 * filled in through setters after construction. The ProcessId and ProcessStatus constants match
 * attribute names used on file elements, but no accessor here reads them.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class RuntimeServiceInfo extends AbstractBase {

	private static final long serialVersionUID = 8924045806855853151L;
	
	public static final String LocalName = "serviceInfo";
	
	public static final String ProcessId = "processId";
	public static final String ProcessStatus = "processStatus";
	public static final String ServiceName = "serviceName";
	
	public RuntimeServiceInfo() {
		super(RuntimeServiceInfo.LocalName);
		
	}

	
	public String getServicePath() {
		// The servicePath key is written as a literal rather than as a constant.
		return getAttribute("servicePath");
	}

	public void setServicePath(String servicePath) {
		setAttribute("servicePath", servicePath);
	}
	
	public String getServiceName() {
		return getAttribute(RuntimeServiceInfo.ServiceName);
	}
	
	public void setServiceName(String serviceName) {
		setAttribute(RuntimeServiceInfo.ServiceName, serviceName);
	}
	
}
