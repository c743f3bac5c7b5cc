/*
 * Serializable bean pairing a string id with a string data payload, with no checks on either.
 */
package com.lorsalio.megaengine.common.model.file;

import java.io.Serializable;

public class DB_File implements Serializable {
	private static final long serialVersionUID = 1612291022842829812L;

	private String id;
	private String data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
