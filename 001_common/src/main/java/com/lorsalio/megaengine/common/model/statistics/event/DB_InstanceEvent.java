/*
 * Serializable instance-event record that also implements InstanceEvent. It holds twelve fields
 * and a toString that prints all of them.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

import java.io.Serializable;

/**
 * instance_event 테이블의 한 행. 시작/종료 시각은 yyyyMMddHHmmssSSS 문자열로 저장한다.
 */
public class DB_InstanceEvent implements InstanceEvent, Serializable {
	private static final long serialVersionUID = 4222061168449295017L;

	private String id;
	private String node;
	private char type;
	private String subtype;
	private char status;
	private String remote;
	private String service;
	private String related;
	/**
	 * inMsg and outMsg are stored at whatever length they arrive, and toString prints them in
	 * full, so one log line can be as long as both messages together.
	 */
	private String inMsg;
	private String outMsg;
	/**
	 * The format is a fixed 17 characters with no separators, so comparing two such strings puts
	 * them in time order.
	 */
	private String startDate;
	private String endDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}

	public String getInMsg() {
		return inMsg;
	}

	public void setInMsg(String inMsg) {
		this.inMsg = inMsg;
	}

	public String getOutMsg() {
		return outMsg;
	}

	public void setOutMsg(String outMsg) {
		this.outMsg = outMsg;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Builds "DB_InstanceEvent [id=...,...,endDate=...]" in declaration order. The char fields
	 * print as characters, not as numbers.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("id=").append(id);
		sb.append(",node=").append(node);
		sb.append(",type=").append(type);
		sb.append(",subtype=").append(subtype);
		sb.append(",status=").append(status);
		sb.append(",remote=").append(remote);
		sb.append(",service=").append(service);
		sb.append(",related=").append(related);
		sb.append(",inMsg=").append(inMsg);
		sb.append(",outMsg=").append(outMsg);
		sb.append(",startDate=").append(startDate);
		sb.append(",endDate=").append(endDate);
		sb.append("]");
		return sb.toString();
	}
}
