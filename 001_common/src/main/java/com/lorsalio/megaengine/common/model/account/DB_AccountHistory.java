/*
 * Serializable record of one account access event: the processing time, user id, work node, client
 * IP, status and message. It is a plain bean rather than a model element, and toString renders it
 * for logs.
 */
package com.lorsalio.megaengine.common.model.account;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.io.Serializable;
import java.sql.Timestamp;

public class DB_AccountHistory implements Serializable {
	private static final long serialVersionUID = -2986610528689284935L;

	private Timestamp prcsDate; 
	private String id;
	private String workNode;
	private String accessIp;
	private String status;
	private String msg;
	
	public Timestamp getPrcsDate() {
		return prcsDate;
	}
	public void setPrcsDate(Timestamp addedDate) {
		// Keeps the given Timestamp reference as it is.
		this.prcsDate = addedDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWorkNode() {
		return workNode;
	}
	public void setWorkNode(String workNode) {
		this.workNode = workNode;
	}
	public String getAccessIp() {
		return accessIp;
	}
	public void setAccessIp(String accessIp) {
		this.accessIp = accessIp;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// super here is Object, so the output begins with the class name and hash code before the
		// bracketed fields.
		sb.append(super.toString())
			.append("\n[AccountHistory-");
		// prcsDate must be set before toString is called, because its getTime() is read directly.
		sb.append("Process Date : ").append(DateUtil.getDateFormat(prcsDate.getTime(), "yyyy-MM-dd HH:mm:ss"));
		sb.append(", ID : ").append(id);
		sb.append(", Access IP : ").append(accessIp);
		sb.append(", Work Node : ").append(workNode);
		sb.append(", Status : ").append(status);
		sb.append(", Message : ").append(msg);
		sb.append ("]");
		return sb.toString();
	}
	
	
}
