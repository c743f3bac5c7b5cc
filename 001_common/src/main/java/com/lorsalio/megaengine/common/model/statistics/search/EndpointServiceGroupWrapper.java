/*
 * Pairs one service group with one endpoint path as a plain bean. SearchCondition hands arrays of
 * these to SearchConditionUtil to build endpoint conditions, pulls the non-null paths out in
 * getEndpontPaths, and prints each one through this toString.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

public class EndpointServiceGroupWrapper {
	private String serviceGroup;
	private String endpointPath;
	
	public String getServiceGroup() {
		return serviceGroup;
	}
	public void setServiceGroup(String serviceGroup) {
		this.serviceGroup = serviceGroup;
	}
	public String getEndpointPath() {
		return endpointPath;
	}
	public void setEndpointPath(String endpointPath) {
		this.endpointPath = endpointPath;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [ ");
		sb.append("serviceGroup=").append(serviceGroup);
		sb.append(",endpointPath=").append(endpointPath);
		sb.append("]");
		return sb.toString();

	}

}
