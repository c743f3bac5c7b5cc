/*
 * Plain mutable tree node holding its TreeKey, a kind key, its own id, its parent's id in pid, a
 * name and an attached DOM Document. A node refers to its parent only by id. Building or walking a
 * tree is therefore up to callers, who match pid against id.
 */
package com.lorsalio.megaengine.common.tree;

import org.w3c.dom.Document;

/**
 * 트리의 한 노드. key 는 노드 종류, pid 는 부모 노드 id.
 */
public class TreeNode {
	private TreeKey treeKey;
	private String key;
	private String id;
	private String pid;
	private String name;
	private Document document;

	public TreeKey getTreeKey() {
		return treeKey;
	}

	public void setTreeKey(TreeKey treeKey) {
		this.treeKey = treeKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * The Document is left out, so printing a node does not dump its DOM.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName()).append(" [");
		sb.append("treeKey=").append(treeKey);
		sb.append(",key=").append(key);
		sb.append(",id=").append(id);
		sb.append(",pid=").append(pid);
		sb.append(",name=").append(name);
		sb.append("]");
		return sb.toString();
	}
}
