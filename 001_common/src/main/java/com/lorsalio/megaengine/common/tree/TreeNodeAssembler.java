/*
 * Builds TreeNode objects from loose fields or from a Value, and sets key, id, parent id, name,
 * document and tree key in one place. Both shorter overloads pass through the six-argument create,
 * so its empty-string handling applies to every node built here.
 */
package com.lorsalio.megaengine.common.tree;

import com.lorsalio.megaengine.common.key.Value;

import org.w3c.dom.Document;

public class TreeNodeAssembler {
	
	public static TreeNode create(TreeKey treeKey, String nodeType, String id, String parentId, String name, Document document) {
		TreeNode destination = new TreeNode();
		// An empty id or parent id is stored as null, so later code only has to test for null; a
		// null argument stays null.
		if ("".equals(id)) id = null;
		if ("".equals(parentId)) parentId = null;
		destination.setKey(nodeType);
		destination.setId(id);
		destination.setPid(parentId);
		destination.setName(name);
		destination.setDocument(document);
		destination.setTreeKey(treeKey);
		return destination;
	}
	
	public static TreeNode create(TreeKey treeKey, String nodeType, String id, String parentId, String name) {
		Document document = null;
		return create(treeKey, nodeType, id, parentId, name, document);
	}
	
	public static TreeNode createById(TreeKey treeKey, Value valueObj) {
		String parentId = null;
		String name = null;
		// The Value's pid is passed in the node-type position and becomes the node key, while its
		// id becomes the node id; parent id and name are left null.
		return create(treeKey, valueObj.getPid(), valueObj.getId(), parentId, name, valueObj.getDocument());
	}
}
