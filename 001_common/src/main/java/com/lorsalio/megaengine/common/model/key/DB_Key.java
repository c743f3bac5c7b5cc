/*
 * Serializable row of the key tree. It keeps its own id and pid, optional reference ids and a set
 * of child rows, so a loaded row can hold its whole subtree.
 */
package com.lorsalio.megaengine.common.model.key;

import java.io.Serializable;
import java.util.Set;

/**
 * 키 트리의 한 행. type 은 NodeType 의 값이고, 참조 행은 keyId/valueId 를 가진다.
 */
public class DB_Key implements Serializable {
	private static final long serialVersionUID = 189155598745519280L;

	private String type;
	private String id;
	private String pid;
	private String value;
	private String keyId;
	private String valueId;
	/**
	 * No equals or hashCode is declared, so this set tells children apart by object identity. Two
	 * rows with the same id still count as separate members.
	 */
	private Set<DB_Key> children;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getValueId() {
		return valueId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public Set<DB_Key> getChildren() {
		return children;
	}

	public void setChildren(Set<DB_Key> children) {
		this.children = children;
	}

	/**
	 * Prints only the six scalar fields and leaves out children, so logging a row never walks into
	 * its subtree.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("type=").append(type);
		sb.append(",id=").append(id);
		sb.append(",pid=").append(pid);
		sb.append(",value=").append(value);
		sb.append(",keyId=").append(keyId);
		sb.append(",valueId=").append(valueId);
		sb.append("]");
		return sb.toString();
	}
}
