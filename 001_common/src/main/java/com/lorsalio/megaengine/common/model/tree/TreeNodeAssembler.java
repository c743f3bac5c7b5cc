/*
 * Builds TreeNode objects, and every overload ends in the six-argument create, which turns empty
 * ids into null before copying all arguments onto the node.
 */
package com.lorsalio.megaengine.common.model.tree;

import com.lorsalio.megaengine.common.key.Value;
import com.lorsalio.megaengine.common.tree.TreeKey;
import com.lorsalio.megaengine.common.tree.TreeNode;

import org.w3c.dom.Document;

public class TreeNodeAssembler {

	/**
	 * 트리 노드 VO 생성
	 * @param treeKey 트리키
	 */
	public static TreeNode create(TreeKey treeKey, String key, String id, String pid, String name, Document document) {
		TreeNode vo = new TreeNode();
		
		// Empty id and parent id become null so that empty and absent read the same on the node;
		// other strings such as key and name pass through unchanged.
		if ("".equals(id)) {
			id = null;
		}
		if ("".equals(pid)) {
			pid = null;
		}
		
		vo.setKey(key);
		vo.setId(id);
		vo.setPid(pid);
		vo.setName(name);
		vo.setDocument(document);
		vo.setTreeKey(treeKey);
		return vo;
	}
	
	/**
	 * 트리 노드 VO 생성(document 없이)
	 * @param treeKey 트리키
	 */
	public static TreeNode create(TreeKey treeKey, String key, String id, String pid, String name) {
		Document document = null;
		return create(treeKey, key, id, pid, name, document);
	}	
	
	/**
	 * 트리 노드 VO 생성
	 */
	public static TreeNode createById(TreeKey treeKey, Value value) {
	    String pid = null;
	    String name = null;
	    
		// Passes value.getPid() into the key slot and value.getId() as the id, and leaves the
		// parent id and name null.
		return create(treeKey, value.getPid(), value.getId(), pid, name, value.getDocument());
	}
	

}
