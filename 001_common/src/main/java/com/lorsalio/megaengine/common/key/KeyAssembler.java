/*
 * Turns DB_Key records into Key trees. The record's id and value become the Key's id and name.
 * Each child record becomes a Value or a Reference depending on its type, and is stored by its id
 * in the Key's child map.
 */
package com.lorsalio.megaengine.common.key;

import com.lorsalio.megaengine.common.model.key.DB_Key;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeyAssembler 
{
	public static Key create(String id, String name)
	{
		Key vo = new Key();
		vo.setType(NodeType.KEY);
		vo.setId(id);
		vo.setName(name);
		return vo;
	}

	public static Key create(DB_Key keyDB_RepoKeyValue) throws Exception
	{
		Key vo = create(keyDB_RepoKeyValue.getId(),keyDB_RepoKeyValue.getValue());
		
		Set<DB_Key> db_RepoKeyValues = keyDB_RepoKeyValue.getChildren();
		
		// Without children no map is set, so Key.getChildren and the other lookups return null.
		if(db_RepoKeyValues!=null)
		{
			Map<String,Entry> childrenMap = new HashMap<String,Entry>();
			Entry repoEntry = null;
			// Children with the same id overwrite each other in the map, and the one put last
			// stays.
			for(DB_Key db_RepoKeyValue : db_RepoKeyValues)
			{
				if(NodeType.VALUE.equals(db_RepoKeyValue.getType()))
				{
					repoEntry = ValueAssembler.create(db_RepoKeyValue);	
					childrenMap.put(db_RepoKeyValue.getId(), repoEntry);
				}
				else if(NodeType.REF_VALUE.equals(db_RepoKeyValue.getType()))
				{
					repoEntry = ReferenceAssembler.create(db_RepoKeyValue);	
					childrenMap.put(db_RepoKeyValue.getId(), repoEntry);					
				}
				else
					throw new IllegalStateException("Unkown RepoNodeType. "+db_RepoKeyValue.getType());
			}
			vo.setChildrenMap(childrenMap);
		}
		return vo;
	}
}
