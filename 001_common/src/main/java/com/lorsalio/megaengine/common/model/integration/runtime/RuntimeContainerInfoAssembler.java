/*
 * Builds RuntimeContainerInfo objects in one of two ways: empty, with just a name and the owning
 * node, or from an element, where each child becomes a service group through
 * RuntimeServiceGroupInfoAssembler. The element variant delegates to the name variant, so the name
 * check and the node link happen in one place.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.mobicware.core.xom.extensible.ElementExtensible;

public class RuntimeContainerInfoAssembler {
	public static RuntimeContainerInfo create(RuntimeNodeInfo runtimeNodeInfo, String containerName) {
		// An empty name is rejected in the same way as null.
		if((containerName == null) || (containerName.length() == 0)) throw new NullPointerException("ContainerName is null.");
		
		RuntimeContainerInfo vo = new RuntimeContainerInfo(containerName);
		vo.setRuntimeNodeInfo(runtimeNodeInfo);
		return vo;
		
	}

	// containerInfo
	public static RuntimeContainerInfo create(RuntimeNodeInfo runtimeNodeInfo, ElementExtensible elementExtensible) {
		if(elementExtensible == null) throw new NullPointerException("ElementExtensible is null.");
		
		String containerName = elementExtensible.getAttribute("name");
		if((containerName == null) || (containerName.length() == 0)) throw new NullPointerException("ContainerName is null.");
		
		RuntimeContainerInfo runtimeContainerInfo = create(runtimeNodeInfo, containerName);

		ElementExtensible[] elementExtensibles = elementExtensible.getChildElementExtensibles();
		if((elementExtensibles != null) && (elementExtensibles.length > 0)) {
			for(ElementExtensible childElementExtensibles : elementExtensibles) {
				// Each child is taken as a service group whatever its local name. The group gets a
				// link back to this container and uses the child's first child as its service
				// tree.
				RuntimeServiceGroupInfo runtimeServiceGroupInfo = RuntimeServiceGroupInfoAssembler.create(runtimeContainerInfo, childElementExtensibles);
				runtimeContainerInfo.addRuntimeServiceGroupInfo(runtimeServiceGroupInfo);
			}
		}
		return runtimeContainerInfo;
		
	}
}
