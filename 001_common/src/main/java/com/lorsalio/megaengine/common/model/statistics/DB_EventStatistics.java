/*
 * Serializable bean for one aggregated event-statistics record. Every field is an object type, so
 * each one can be null and toString shows it as "null".
 */
package com.lorsalio.megaengine.common.model.statistics;

import java.io.Serializable;

/**
 * 이벤트 통계 한 건. 값이 없는 필드는 null 로 남으므로 모두 boxed 타입이다.
 */
public class DB_EventStatistics implements Serializable {
	private static final long serialVersionUID = -4246123609069247951L;

	/**
	 * Boxed Integer, so assigning getId() to an int while it is null throws NullPointerException.
	 * The same holds for every numeric getter in this class.
	 */
	private Integer id;
	private String node;
	private String serviceGroup;
	private Character type;
	private String subtype;
	private Character status;
	private String service;
	private String endpoint;
	/**
	 * Kept as a string, so this bean parses no date and does no date arithmetic.
	 */
	private String createdDate;
	/**
	 * Long gives the count the full 64-bit range, wider than the Integer fields below.
	 */
	private Long requestCount;
	/**
	 * The three response times are set separately, and nothing here enforces min <= avg <= max.
	 */
	private Integer minResponseTime;
	private Integer avgResponseTime;
	private Integer maxResponseTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getServiceGroup() {
		return serviceGroup;
	}

	public void setServiceGroup(String serviceGroup) {
		this.serviceGroup = serviceGroup;
	}

	public Character getType() {
		return type;
	}

	public void setType(Character type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public Character getStatus() {
		return status;
	}

	public void setStatus(Character status) {
		this.status = status;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public Long getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(Long requestCount) {
		this.requestCount = requestCount;
	}

	public Integer getMinResponseTime() {
		return minResponseTime;
	}

	public void setMinResponseTime(Integer minResponseTime) {
		this.minResponseTime = minResponseTime;
	}

	public Integer getAvgResponseTime() {
		return avgResponseTime;
	}

	public void setAvgResponseTime(Integer avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}

	public Integer getMaxResponseTime() {
		return maxResponseTime;
	}

	public void setMaxResponseTime(Integer maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}

	/**
	 * Builds "DB_EventStatistics [id=...,...,maxResponseTime=...]" in declaration order. Null
	 * fields print as "null" because StringBuilder.append turns them into that text.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("id=").append(id);
		sb.append(",node=").append(node);
		sb.append(",serviceGroup=").append(serviceGroup);
		sb.append(",type=").append(type);
		sb.append(",subtype=").append(subtype);
		sb.append(",status=").append(status);
		sb.append(",service=").append(service);
		sb.append(",endpoint=").append(endpoint);
		sb.append(",createdDate=").append(createdDate);
		sb.append(",requestCount=").append(requestCount);
		sb.append(",minResponseTime=").append(minResponseTime);
		sb.append(",avgResponseTime=").append(avgResponseTime);
		sb.append(",maxResponseTime=").append(maxResponseTime);
		sb.append("]");
		return sb.toString();
	}
}
