/*
 * Factory methods for Reference nodes. The three-argument form creates a random UUID as the id.
 * The DB_Key form checks that the record's type is REF_VALUE. The collection form converts each
 * record in turn.
 */
package com.lorsalio.megaengine.common.key;

import com.lorsalio.megaengine.common.model.key.DB_Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ReferenceAssembler 
{
	public static Reference create(String id, String pid, String keyId, String valueId)
	{
		Reference vo = new Reference();
		vo.setId(id);
		vo.setPid(pid);
		vo.setType(NodeType.REF_VALUE);
		vo.setKeyId(keyId);
		vo.setValueId(valueId);
		return vo;
	}
	
	public static Reference create(String pid, String keyId, String valueId)
	{
		return create(UUID.randomUUID().toString(), pid, keyId, valueId);
	}
	
	public static Reference create(DB_Key db_Key)
	{
		if(db_Key!=null)
		{
			// A record of any other type throws IllegalStateException, and a null record gives
			// null.
			if(!NodeType.REF_VALUE.equals(db_Key.getType()))
				throw new IllegalStateException("wrong reference type. type="+db_Key.getType());
			else
				return create(db_Key.getId(), db_Key.getPid(), db_Key.getKeyId(), db_Key.getValueId());
		}
		else
			return null;
	}
	
	/**
	 * A null input gives null rather than an empty list. Null records in the input become null
	 * elements in the result, in the same position.
	 */
	public static Collection<Reference> create(Collection<DB_Key> db_RepoKeyValues)
	{
		List<Reference> repoRefValues = null;
		
		if(db_RepoKeyValues!=null)
		{
			repoRefValues = new ArrayList<Reference>();
			for(DB_Key db_RepoKeyValue : db_RepoKeyValues)
			{
				Reference repoRefValue = ReferenceAssembler.create(db_RepoKeyValue);
				repoRefValues.add(repoRefValue);			
			}			
		}		
		return repoRefValues;
	}
}
