/*
 * Builds a RuntimeServiceInfo from the given path and name without validating either.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

public class RuntimeServiceInfoAssembler {
	public static RuntimeServiceInfo create(String servicePath, String serviceName) {
		RuntimeServiceInfo vo = new RuntimeServiceInfo();
		vo.setServicePath(servicePath);
		vo.setServiceName(serviceName);
		return vo;
	}
}
