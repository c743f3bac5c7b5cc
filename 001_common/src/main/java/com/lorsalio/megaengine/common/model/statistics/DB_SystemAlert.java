/*
 * Serializable bean for one alert, with a boxed id, a timestamp and four strings.
 */
package com.lorsalio.megaengine.common.model.statistics;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * system_alert 테이블의 한 행. id 는 저장할 때 생성된다.
 */
public class DB_SystemAlert implements Serializable {
	private static final long serialVersionUID = -3526149429262175656L;

	/**
	 * A boxed Long, so the id can stay null until it is assigned. Unboxing it before then throws
	 * NullPointerException.
	 */
	private Long id;
	/**
	 * The setter stores the Timestamp reference it is given, so later changes to that object show
	 * through this bean.
	 */
	private Timestamp createdDate;
	private String node;
	private String type;
	private String alertLevel;
	private String alertMsg;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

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

	public String getAlertLevel() {
		return alertLevel;
	}

	public void setAlertLevel(String alertLevel) {
		this.alertLevel = alertLevel;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}
}
