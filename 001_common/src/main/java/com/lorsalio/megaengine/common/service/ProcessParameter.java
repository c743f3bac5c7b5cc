/*
 * Mutable holder for five strings about a process: node name, address, container name, service
 * group id and process id. Every field starts null and is set on its own through its setter, and
 * nothing checks that the values agree with each other. toString lists all five in declaration
 * order, for example ProcessParameter [nodeName=...,processId=...], and prints null for any field
 * not yet set.
 */
package com.lorsalio.megaengine.common.service;

public class ProcessParameter {
	private String nodeName;
	private String address;
	private String containerName;
	private String serviceGroupId;
	private String processId;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getServiceGroupId() {
		return serviceGroupId;
	}

	public void setServiceGroupId(String serviceGroupId) {
		this.serviceGroupId = serviceGroupId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("nodeName=").append(nodeName);
		sb.append(",address=").append(address);
		sb.append(",containerName=").append(containerName);
		sb.append(",serviceGroupId=").append(serviceGroupId);
		sb.append(",processId=").append(processId);
		sb.append("]");
		return sb.toString();
	}
}
