/*
 * Serializable bean holding an id, a creation time and a user id.
 */
package com.lorsalio.megaengine.common.model.history;

import java.io.Serializable;

public class DB_History implements Serializable {
	private static final long serialVersionUID = 731241642586166176L;

	private String id;
	/**
	 * Primitive long, so an unset creation time reads as 0, not null.
	 */
	private long createdDate;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
