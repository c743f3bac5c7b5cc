/*
 * Plain holder for three optional strings that describe one service path, with a toString that
 * prints all three.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

/**
 * 검색 조건의 서비스 경로 하나. 값이 있는 항목만 조건이 된다.
 */
public class ServicePath {
	private String subType;
	private String serviceGroup;
	private String servicePath;

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getServiceGroup() {
		return serviceGroup;
	}

	public void setServiceGroup(String serviceGroup) {
		this.serviceGroup = serviceGroup;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	/**
	 * Builds "ServicePath [subType=...,serviceGroup=...,servicePath=...]". Unset fields print as
	 * "null".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("subType=").append(subType);
		sb.append(",serviceGroup=").append(serviceGroup);
		sb.append(",servicePath=").append(servicePath);
		sb.append("]");
		return sb.toString();
	}
}
