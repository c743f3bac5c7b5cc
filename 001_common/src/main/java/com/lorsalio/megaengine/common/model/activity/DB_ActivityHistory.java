/*
 * Serializable record of one activity run. toString prints every field, so the dated subclasses
 * described above inherit both the fields and the printed form.
 */
package com.lorsalio.megaengine.common.model.activity;

import java.io.Serializable;

/**
 * Activity 이력 한 건. 날짜별 DB_ActivityHistory01..32 클래스가 이를 상속한다.
 */
public class DB_ActivityHistory implements Serializable {
	private static final long serialVersionUID = 983185480414504407L;

	private String id;
	private String pid;
	private String path;
	/**
	 * Primitive long, so a start that was never set reads as 0, not null. The class itself fixes
	 * no unit for the value.
	 */
	private long startedDate;
	private int elapsedTime;
	private char status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(long startedDate) {
		this.startedDate = startedDate;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	/**
	 * getSimpleName reports the runtime class, so an instance of a dated subclass prints its own
	 * class name, not DB_ActivityHistory.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("id=").append(id);
		sb.append(",pid=").append(pid);
		sb.append(",path=").append(path);
		sb.append(",startedDate=").append(startedDate);
		sb.append(",elapsedTime=").append(elapsedTime);
		sb.append(",status=").append(status);
		sb.append("]");
		return sb.toString();
	}
}
