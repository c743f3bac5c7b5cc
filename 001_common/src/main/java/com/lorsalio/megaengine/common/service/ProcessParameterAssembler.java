/*
 * Builds ProcessParameter objects by setting each field from the given values; the two-argument
 * form requires a service group and process ID and leaves node name, address and container name
 * null.
 */
package com.lorsalio.megaengine.common.service;

public class ProcessParameterAssembler {
	public static ProcessParameter create(String nodeName, String address, String containerName, String serviceGroupId,String processId){
		ProcessParameter vo = new ProcessParameter();
		vo.setNodeName(nodeName);
		vo.setAddress(address);
		vo.setContainerName(containerName);
		vo.setServiceGroupId(serviceGroupId);
		vo.setProcessId(processId);
		return vo;
	}
	
	public static ProcessParameter create(String serviceGroupId,String processId){
		// Empty strings are rejected the same as null, and both raise NullPointerException.
		if(serviceGroupId == null || serviceGroupId.length() == 0){
			throw new NullPointerException("serviceGroupId is null.");
		}
		
		if(processId == null || processId.length() == 0){
			throw new NullPointerException("processId is null.");
		}
		
		String nodeName = null;
		String address = null;
		String containerName = null;
		
		return create(nodeName, address, containerName, serviceGroupId,processId);
		
	}
	
}
