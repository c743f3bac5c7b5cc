/*
 * Top node of a tree whose child entries, Value and Reference nodes, are held in a map by entry
 * id, as KeyAssembler fills it. The lookup methods return null when no map has been set. Typed
 * getters cast whatever entry is stored under an id.
 */
package com.lorsalio.megaengine.common.key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Key extends Node
{
	private String id;
	private String name;
	
	private Map<String,Entry> childrenMap;

	public Key()
	{
		super(NodeType.KEY);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Entry> getChildrenMap() {
		return childrenMap;
	}

	public void setChildrenMap(Map<String, Entry> childrenMap) {
		this.childrenMap = childrenMap;
	}
	
	public Collection<Entry> getChildren()
	{
		if(childrenMap!=null)
		{
			return childrenMap.values();
		}
		else
			return null;
	}
	
	/**
	 * Returns null when the map is missing or empty, and otherwise returns a list, possibly empty,
	 * of the Reference children with this key id.
	 */
	public Collection<Reference> getChildrenByKey(String keyId)
	{
		if(childrenMap!=null && childrenMap.values().size()>0)
		{
			List<Reference> list = new ArrayList<Reference>();		
			for(Entry repoEntry : childrenMap.values())
			{
				if(repoEntry instanceof Reference)
				{
					Reference repoRefValue = (Reference)repoEntry;
					if(repoRefValue.getKeyId().equals(keyId))
					{
						list.add(repoRefValue);						
					}						
				}
			}
			return list;
		}		
		return null;		
	}
	
	/**
	 * Finds the Reference child with both the key id and the value id. A second match throws
	 * IllegalStateException, and no match gives null.
	 */
	public Reference getChildrenByValue(String refKeyId, String refValueId)
	{
		if(childrenMap!=null && childrenMap.values().size()>0)
		{
			List<Reference> list = new ArrayList<Reference>();		
			for(Entry repoEntry : childrenMap.values())
			{
				if(repoEntry instanceof Reference)
				{
					Reference repoRefValue = (Reference)repoEntry;
					if(repoRefValue.getKeyId().equals(refKeyId) && refValueId.equals(repoRefValue.getValueId()))
					{
						list.add(repoRefValue);						
					}						
				}
			}
			
			if(list.size()>1)
			{
				throw new IllegalStateException("RepoRefValue one over. "+list.size());
			}
			
			return list.isEmpty() ? null : list.get(0);
		}		
		return null;
	}

	
	public Entry getEntry(String id)
	{
		if(childrenMap!=null)
		{
			return childrenMap.get(id);			
		}
		else
			return null;
	}
	
	/**
	 * Casts the stored entry, so an id that holds a Reference makes this throw ClassCastException.
	 * getRefValue behaves the same way for a stored Value.
	 */
	public Value getValue(String id)
	{
		if(childrenMap!=null)
		{
			return (Value)childrenMap.get(id);			
		}
		else
			return null;
	}
	
	public Reference getRefValue(String id)
	{
		if(childrenMap!=null)
		{
			return (Reference)childrenMap.get(id);			
		}
		else
			return null;
	}
	
	public Collection<Reference> getRefValues(Collection<Reference> ids)
	{
		if(childrenMap!=null && ids!=null)
		{
			List<Reference> list = new ArrayList<Reference>();
			for(Reference id : ids)
			{
				Object obj = childrenMap.get(id);
				if(obj!=null)
				{
					list.add((Reference)obj);					
				}
			}
			return list;
		}
		else
			return null;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" [");
		sb.append("id=").append(id);
		sb.append(",name=").append(name);
		sb.append("]");
		return sb.toString();
	}
}
