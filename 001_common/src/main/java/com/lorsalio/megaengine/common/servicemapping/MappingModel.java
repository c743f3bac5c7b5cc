/*
 * Pairs a service path with the path of the wrapper around that service. Both are independent
 * mutable strings with no validation. toString prints both and shows null for one that is unset.
 */
package com.lorsalio.megaengine.common.servicemapping;

/**
 * 서비스 경로와 그 서비스를 감싸는 wrapper 경로.
 */
public class MappingModel {
	private String servicePath;
	private String wrapperPath;

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public String getWrapperPath() {
		return wrapperPath;
	}

	public void setWrapperPath(String wrapperPath) {
		this.wrapperPath = wrapperPath;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("servicePath=").append(servicePath);
		sb.append(",wrapperPath=").append(wrapperPath);
		sb.append("]");
		return sb.toString();
	}
}
