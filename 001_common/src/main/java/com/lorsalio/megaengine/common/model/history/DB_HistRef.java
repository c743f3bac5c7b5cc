/*
 * Serializable bean of five string fields, each with a plain getter and setter. It declares no
 * equals or hashCode, so collections compare instances by identity.
 */
package com.lorsalio.megaengine.common.model.history;

import java.io.Serializable;

public class DB_HistRef implements Serializable {
	private static final long serialVersionUID = 2257754166850683280L;

	/**
	 * histId and refId are independent strings, and nothing here checks that they match any other
	 * record.
	 */
	private String histId;
	private String refId;
	private String treeId;
	private String fileId;
	private String path;

	public String getHistId() {
		return histId;
	}

	public void setHistId(String histId) {
		this.histId = histId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
