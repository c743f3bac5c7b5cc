/*
 * Serializable bean for one attached message, holding its id, timestamp, length, type and content.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * instance_attach_msg 테이블의 한 행.
 */
public class DB_InstanceAttachMsg implements Serializable {
	private static final long serialVersionUID = -2949629799872838822L;

	private String id;
	private Timestamp createdDate;
	/**
	 * msgLen is set on its own and is never computed from content here, so the two can disagree if
	 * only one of them is updated.
	 */
	private long msgLen;
	private char type;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public long getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(long msgLen) {
		this.msgLen = msgLen;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
