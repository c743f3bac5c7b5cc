/*
 * Holds one container's runtime view as a "containerInfo" element whose children are service-group
 * entries, plus a link to the owning node. Lookups scan the children in order, and the setter
 * replaces the children while the adder appends to them.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class RuntimeContainerInfo extends AbstractBase {
	private static final long serialVersionUID = -7318946487392997724L;
	public static final String LocalName = "containerInfo";
	
	/**
	 * The owning node is kept as a plain field rather than as an attribute or a child element.
	 */
	private RuntimeNodeInfo runtimeNodeInfo;

	public RuntimeContainerInfo(String name) {
		super(RuntimeContainerInfo.LocalName);
		setName(name);
	}
	
	public RuntimeServiceGroupInfo[] getRuntimeServiceGroupInfos() {
		return (RuntimeServiceGroupInfo[]) getChildElementExtensibles(NS_URI, RuntimeServiceGroupInfo.LocalName, RuntimeServiceGroupInfo.class);
	}
	
	public RuntimeServiceGroupInfo getRuntimeServiceGroupInfo(String serviceGroupId) {
		if((serviceGroupId == null) || (serviceGroupId.length() == 0)) 
			throw new NullPointerException("serviceGroupId name is null.");
		
		RuntimeServiceGroupInfo[] runtimeServiceGroupInfos = getRuntimeServiceGroupInfos();
		if((runtimeServiceGroupInfos == null) || (runtimeServiceGroupInfos.length == 0)) return null;
		
		for(RuntimeServiceGroupInfo runtimeServiceGroupInfo : runtimeServiceGroupInfos) {
			// Returns the first group whose id matches. If groups were added with the same id,
			// later ones are never returned. The method returns null when no group matches or
			// there are no groups.
			if(serviceGroupId.equals(runtimeServiceGroupInfo.getServiceGroupId())) return runtimeServiceGroupInfo;
		}
		return null;
	}
	
	public void addRuntimeServiceGroupInfo(RuntimeServiceGroupInfo runtimeServiceGroupInfo) {
		super.addChildElementExtensible(runtimeServiceGroupInfo);
	}
	
	public void setRuntimeServiceGroupInfos(RuntimeServiceGroupInfo[] runtimeServiceGroupInfos) {
		// All existing service-group children are removed first, so this replaces the set instead
		// of appending to it.
		super.removeChildElementExtensible(NS_URI, RuntimeServiceGroupInfo.LocalName);
		super.addChildElementExtensible(runtimeServiceGroupInfos);
	}
	
	public RuntimeNodeInfo getRuntimeNodeInfo() {
		return runtimeNodeInfo;
	}

	public void setRuntimeNodeInfo(RuntimeNodeInfo runtimeNodeInfo) {
		this.runtimeNodeInfo = runtimeNodeInfo;
	}
	
	
}
