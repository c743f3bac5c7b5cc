/*
 * Builds RuntimeNodeInfo in one of two ways. For a locally described node (name and address,
 * optionally port, type and host), it pre-creates one empty container for each key in
 * ContainerInfo.Keys. For an element received together with a Participant, it takes the containers
 * from the element's children instead. In the Participant case, the participant supplies the
 * address and must report the same node name as the element.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.container.ContainerInfo;
import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.immp.Participant;

public class RuntimeNodeInfoAssembler {
	public static RuntimeNodeInfo create(String nodeName, String address) {
		if((nodeName == null) || (nodeName.length() == 0)) throw new NullPointerException("NodeName is null.");
		if((address == null) || (address.length() == 0)) throw new NullPointerException("Address is null.");
		
		RuntimeNodeInfo vo = new RuntimeNodeInfo(nodeName, address);
		// 사용 가능한 모든 컨테인너를 생성한다.
		for(String containerName : ContainerInfo.Keys) {
			RuntimeContainerInfo container = RuntimeContainerInfoAssembler.create(vo, containerName);
			vo.addRuntimeContainerInfo(container);
		}
		return vo;
	}

	public static RuntimeNodeInfo create(String nodeName, String address, String port, String nodeType, String host) {
		if((nodeName == null) || (nodeName.length() == 0)) throw new NullPointerException("NodeName is null.");
		if((address == null) || (address.length() == 0)) throw new NullPointerException("Address is null.");
		// nodeType is not checked the way port and host are; whatever is passed, null included,
		// replaces the default type.
		if((port == null) || (port.length() == 0)) throw new NullPointerException("Port is null.");
		if((host == null) || (host.length() == 0)) throw new NullPointerException("Host is null.");

		RuntimeNodeInfo vo = new RuntimeNodeInfo(nodeName, address, port, nodeType, host);
		// 사용 가능한 모든 컨테인너를 생성한다.
		for(String containerName : ContainerInfo.Keys) {
			RuntimeContainerInfo container = RuntimeContainerInfoAssembler.create(vo, containerName);
			vo.addRuntimeContainerInfo(container);
		}
		return vo;
	}

	
	public static RuntimeNodeInfo create(Participant participant, ElementExtensible elementExtensible) {
		if(elementExtensible == null) throw new NullPointerException("ElementExtensible is null.");
		if(participant == null) throw new NullPointerException("Participant is null.");
		
		String nodeName = elementExtensible.getAttribute("name");
		if((nodeName == null) || (nodeName.length() == 0)) throw new NullPointerException("NodeName is null.");
		// A mismatch throws, and the message includes both names.
		if(!nodeName.equals(participant.getNodeName())) throw new IllegalArgumentException("NodeName is different. nodeName=" + nodeName + ", participantNodeName=" + participant.getNodeName());
		
		// The address comes from the participant, not the element, while port and nodeType come
		// from element attributes and are not validated.
		String address = participant.getAddress();
		String port = elementExtensible.getAttribute("port");
		
		String nodeType = elementExtensible.getAttribute("nodeType");
		
		
		
		
		RuntimeNodeInfo vo = new RuntimeNodeInfo(nodeName);
		// A node built from a participant is marked alive without further checks.
		vo.setAlive(true);
		vo.setAdddress(address);
		vo.setPort(port);
	
		// This overwrites the constructor's default type with the element's value, even when the
		// element has no nodeType attribute.
		vo.setNodeType(nodeType);
	
		ElementExtensible[] elementExtensibles = elementExtensible.getChildElementExtensibles();
		
		if((elementExtensibles != null) && (elementExtensibles.length > 0)) {
			for(ElementExtensible childElementExtensible : elementExtensibles) {
				// Each child is treated as a container element; a child without a name attribute
				// throws and stops the build.
				RuntimeContainerInfo container = RuntimeContainerInfoAssembler.create(vo, childElementExtensible);
				vo.addRuntimeContainerInfo(container);
			}
		}
		
		return vo;
	}

	
	
}
