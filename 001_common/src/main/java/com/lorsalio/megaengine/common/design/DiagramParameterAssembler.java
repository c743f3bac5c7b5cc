/*
 * Builds DiagramParameter value objects from positional string arguments by calling each setter in
 * turn, with no checks.
 */
package com.lorsalio.megaengine.common.design;

public class DiagramParameterAssembler {

	
	public static DiagramParameter create(
			String nodeName,
			String address,
			String containerName,
			String serviceGroupId,
			String diagramId , 
			String serviceTreeId ,
			String targetPDirId,
			String targetDirName ) {
		
		// Each of the eight arguments is copied into a new object as given, so nulls pass through
		// unchanged.
		DiagramParameter vo = new DiagramParameter();
		vo.setNodeName(nodeName);
		vo.setAddress(address);
		vo.setContainerName(containerName);
		vo.setServiceGroupId(serviceGroupId);
		vo.setDiagramId(diagramId);
		vo.setServiceTreeId(serviceTreeId);
		vo.setTargetPDirId(targetPDirId);
		vo.setTargetDirName(targetDirName);
		
		return vo;
	}
	
	public static DiagramParameter create(
			String nodeName,
			String address,
			String containerName,
			String serviceGroupId,
			String diagramId , 
			String serviceTreeId ,
			String targetPDirId,
			String targetDirName ,
			String userId) {
		
		// Same as the eight-argument form plus the user id. The two bodies are separate, so a new
		// field has to be set in both.
		DiagramParameter vo = new DiagramParameter();
		vo.setNodeName(nodeName);
		vo.setAddress(address);
		vo.setContainerName(containerName);
		vo.setServiceGroupId(serviceGroupId);
		vo.setDiagramId(diagramId);
		vo.setServiceTreeId(serviceTreeId);
		vo.setTargetPDirId(targetPDirId);
		vo.setTargetDirName(targetDirName);
		vo.setUserId(userId);
		return vo;
	}
	
	public static DiagramParameter create(
			String serviceGroupId,
			String diagramId , 
			String serviceTreeId ,
			String targetPDirId,
			String targetDirName ) {
		
		// Node, address and container stay null. This form delegates to the eight-argument create,
		// not the one with a user id, so userId is never set.
		String nodeName = null;
		String address = null;
		String containerName = null;
		return create(nodeName, address, containerName, serviceGroupId, diagramId, serviceTreeId, targetPDirId, targetDirName);
	}

}
