/*
 * Serializable bean for one resource measurement. The nullable Double value sits beside a
 * primitive long maximum, and toString prints all six fields.
 */
package com.lorsalio.megaengine.common.model.statistics;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * resource_stat 테이블의 한 행.
 */
public class DB_ResourceStatistics implements Serializable {
	private static final long serialVersionUID = 726354333192362505L;

	private String node;
	private String type;
	private String resourceName;
	private Timestamp createdDate;
	/**
	 * Double can be null to mean no reading, while maximum, being primitive, reads as 0 when
	 * unset.
	 */
	private Double value;
	private long maximum;

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public long getMaximum() {
		return maximum;
	}

	public void setMaximum(long maximum) {
		this.maximum = maximum;
	}

	/**
	 * createdDate is printed through Timestamp.toString, which gives the yyyy-mm-dd
	 * hh:mm:ss.fffffffff form, or "null" when it is unset.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("node=").append(node);
		sb.append(",type=").append(type);
		sb.append(",resourceName=").append(resourceName);
		sb.append(",createdDate=").append(createdDate);
		sb.append(",value=").append(value);
		sb.append(",maximum=").append(maximum);
		sb.append("]");
		return sb.toString();
	}
}
