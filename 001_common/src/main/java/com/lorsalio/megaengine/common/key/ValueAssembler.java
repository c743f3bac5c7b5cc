/*
 * Builds Value objects from raw id, parent id and value strings, from DB_Key records, or from
 * TreeNode objects, and copies a TreeNode's name and document onto an existing Value. Every Value
 * built here gets the same fixed type string. A DB_Key is converted recursively: its children
 * become Value or Reference entries keyed by child id, and any other child type is rejected.
 */
package com.lorsalio.megaengine.common.key;

import com.lorsalio.megaengine.common.model.key.DB_Key;
import com.lorsalio.megaengine.common.tree.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;

/**
 * 모든 값은 Value 타입을 가진다.
 * 
 * 하위 자식은 Value 또는 Reference 타입 이어야 한다. 
 *
 */
public class ValueAssembler {

	/**
	 * Delegates to the four-argument form with no XML document attached.
	 */
	public static Value create(String id, String pid, String value) {
		Document document = null;
		return create(id, pid, value, document);
	}
	
	public static Value create(String id, String pid, String value, Document document) {
		Value vo = new Value();
		vo.setId(id);
		vo.setPid(pid);
		vo.setValue(value);
		vo.setType("f70a4e92-2ebf-495f-8d6b-1594b6b569ad");
		vo.setDocument(document);
		return vo;
	}
	
	/**
	 * The id is a freshly generated random UUID string, so two calls with the same arguments give
	 * Values with different ids.
	 */
	public static Value create(String pid, String value) {
		Document document = null;
		return create(UUID.randomUUID().toString(), pid, value, document);
	}
	
	/**
	 * DB_Key 를 Value 로 변환한다.
	 * 
	 * @param db_Key
	 * @return
	 */
	public static Value create(DB_Key db_Key) throws Exception{
		
		Document document = null;
		
		// Only a key carrying the same type string that create assigns to every Value is accepted;
		// anything else fails before any conversion starts.
		if(!("f70a4e92-2ebf-495f-8d6b-1594b6b569ad".equals(db_Key.getType()))){
			throw new IllegalStateException("wrong key type.\n" + db_Key);
		}
		
		Value vo = create(db_Key.getId(), db_Key.getPid(), db_Key.getValue(), document);

		Set<DB_Key> children = db_Key.getChildren();
		
		// A null child set leaves childrenMap unset, while an empty set yields an empty map. The
		// LinkedHashMap keeps the set's iteration order, and a later child with a duplicate id
		// replaces the earlier entry.
		if(children != null){
			Map<String,Entry> childrenMap = new LinkedHashMap<String,Entry>();
			
			for(DB_Key child : children){
				
				// Value children recurse through this method, so whole subtrees are converted;
				// Reference children are handed to ReferenceAssembler.
				if("f70a4e92-2ebf-495f-8d6b-1594b6b569ad".equals(child.getType())){
					childrenMap.put(child.getId(), create(child));
				}else if("91118435-6900-4286-8cc1-5cfbca33297d".equals(child.getType())){
					childrenMap.put(child.getId(), ReferenceAssembler.create(child));
				}else{
					throw new IllegalStateException("Unkown Node Type. " + child);
				}
			}
			
			vo.setChildrenMap(childrenMap);
		}

		return vo;
	}
	
	public static Value[] create(List<DB_Key> db_Keys) throws Exception{
		
		Value[] repoValues = null;
		
		// A null list gives a null array and an empty list an empty array. One failing key aborts
		// the whole call with no partial result.
		if(db_Keys != null){
			
			List<Value>list = new ArrayList<Value>();
			
			for(DB_Key db_Key : db_Keys){
				Value repoValue = create(db_Key);
				list.add(repoValue);
			}
			
			repoValues = new Value[list.size()];
			list.toArray(repoValues);
		}
		
		return repoValues;
	}
	
	public static Value create(TreeNode treeNode) throws Exception{
		
		// The tree node's id becomes the Value id, its key becomes the parent id, and its name
		// becomes the value.
		return create(treeNode.getId() ,treeNode.getKey(), treeNode.getName(), treeNode.getDocument());
	}
	
	public static Value update(Value repoValue, TreeNode treeNode) throws Exception{
		
		// Null repoValue gives null and a null treeNode returns repoValue unchanged. Otherwise the
		// same object is changed in place, and its id, pid and type are kept.
		if(repoValue == null){
			return null;
		}
		
		if(treeNode == null){
			return repoValue;
		}
		
		repoValue.setValue(treeNode.getName());
		repoValue.setDocument(treeNode.getDocument());
		return repoValue;
	}
	
}
