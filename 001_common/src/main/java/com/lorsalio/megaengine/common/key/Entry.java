/*
 * Abstract tree node with its own id, the id of its parent and a parent link. Its children are
 * kept in a map that callers supply. getReferences picks out the children that are Reference nodes
 * with a given key id, and getReference insists that there is at most one of them.
 */
package com.lorsalio.megaengine.common.key;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Entry extends Node 
{
	private String id;
	private String pid;
	
	private Entry parent;
	private Map<String,Entry> childrenMap;
	
	public Entry(String type)
	{
		super(type);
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


	public Entry getParent() 
	{
		return parent;
	}

	public void setParent(Entry parent) 
	{
		this.parent = parent;
	}

	public Map<String, Entry> getChildrenMap() 
	{
		return childrenMap;
	}

	public void setChildrenMap(Map<String, Entry> childrenMap) 
	{
		this.childrenMap = childrenMap;
	}

	/**
	 * Unlike getReferences, this does not check for a null map.
	 */
	public Collection<Entry> getChildren()
	{
		return childrenMap.values();
	}
	
	/**
	 * Returns null when there is no child map or the key is null. Otherwise it returns a list,
	 * which is empty when nothing matches.
	 */
	public Collection<Reference> getReferences(String key)
	{
		if(childrenMap==null) return null;
		
		List<Reference> values = null;
		
		Collection<Entry> children = childrenMap.values();
		if(key!=null && children != null)
		{
			values = new LinkedList<Reference>();
			for(Entry repoEntry : children)
			{
				if(repoEntry instanceof Reference && key.equals(((Reference)repoEntry).getKeyId()))
				{
					values.add((Reference)repoEntry);
				}
			}
		}
		return values;
	}	
	
	/**
	 * Zero matches give null and one match gives that Reference. Two or more throw
	 * IllegalStateException listing the matches.
	 */
	public Reference getReference(String key)
	{
		Collection<Reference> references = this.getReferences(key);
		if(references!=null)
		{
			if(references.size()==0)
				return null;
			else if(references.size()==1)
			{	
				return references.iterator().next();				
			}
			else
				throw new IllegalStateException("reference must one. key="+key+", size="+references.size()+"\n"+references);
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
		sb.append(",pid=").append(pid);
		sb.append("]");
		return sb.toString();
	}
}
