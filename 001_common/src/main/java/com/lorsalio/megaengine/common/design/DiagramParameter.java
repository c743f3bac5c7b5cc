/*
 * Mutable bean that carries nine string settings, each with its own getter and setter, and prints
 * them all in toString. Nothing is checked on the way in, so any field may be null or empty, and a
 * caller must test the fields it needs before using them.
 */
package com.lorsalio.megaengine.common.design;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter is called.
 */
public class DiagramParameter {
	private String nodeName;
	private String address;
	private String containerName;
	private String serviceGroupId;
	private String diagramId;
	private String serviceTreeId;
	private String targetPDirId;
	private String targetDirName;
	private String userId;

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

	public String getDiagramId() {
		return diagramId;
	}

	public void setDiagramId(String diagramId) {
		this.diagramId = diagramId;
	}

	public String getServiceTreeId() {
		return serviceTreeId;
	}

	public void setServiceTreeId(String serviceTreeId) {
		this.serviceTreeId = serviceTreeId;
	}

	public String getTargetPDirId() {
		return targetPDirId;
	}

	public void setTargetPDirId(String targetPDirId) {
		this.targetPDirId = targetPDirId;
	}

	public String getTargetDirName() {
		return targetDirName;
	}

	public void setTargetDirName(String targetDirName) {
		this.targetDirName = targetDirName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Produces "DiagramParameter [nodeName=...,address=...,...,userId=...]" in the order the
	 * fields are declared. getSimpleName is used, so a subclass prints its own name.
	 * StringBuilder.append turns a null field into the text "null" rather than throwing.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("nodeName=").append(nodeName);
		sb.append(",address=").append(address);
		sb.append(",containerName=").append(containerName);
		sb.append(",serviceGroupId=").append(serviceGroupId);
		sb.append(",diagramId=").append(diagramId);
		sb.append(",serviceTreeId=").append(serviceTreeId);
		sb.append(",targetPDirId=").append(targetPDirId);
		sb.append(",targetDirName=").append(targetDirName);
		sb.append(",userId=").append(userId);
		sb.append("]");
		return sb.toString();
	}
}
