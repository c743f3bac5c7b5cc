/*
 * Serializable bean that pairs an ifId with a userId and an emsValue, each a String that stays
 * null until set, with plain getters and setters and no checking or defaults of its own.
 */
package com.lorsalio.megaengine.common.model.interfaces;

import java.io.Serializable;

public class DB_IF_EMS implements Serializable {
	private static final long serialVersionUID = -5324757990877193718L;

	private String ifId;
	private String userId;
	private String emsValue;
	
	public String getIfId() {
		return ifId;
	}
	public void setIfId(String ifId) {
		this.ifId = ifId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEmsValue() {
		return emsValue;
	}
	public void setEmsValue(String emsValue) {
		this.emsValue = emsValue;
	}
	

}
