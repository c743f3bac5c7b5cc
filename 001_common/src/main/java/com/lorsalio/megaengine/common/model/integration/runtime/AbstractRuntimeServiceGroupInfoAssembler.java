/*
 * Walks a tree of elements that describes deployed services and records, for each "file" element
 * with a processId, a RuntimeServiceInfo keyed by its service path, raising the group's deployed
 * and started counters. putRuntimeServiceInfo loops over siblings, and extractProcess either
 * handles a leaf or calls back into putRuntimeServiceInfo with a longer path, so the two methods
 * recurse into each other. The group object and the map are shared and changed across the whole
 * walk. Each counted file element also gets a processStatus attribute written onto it.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.wrapper.WrapperUtil;
import com.mobicware.core.xom.extensible.ElementExtensible;

import java.util.Map;

public abstract class AbstractRuntimeServiceGroupInfoAssembler {
	protected static void putRuntimeServiceInfo(RuntimeServiceGroupInfo vo, Map<String, RuntimeServiceInfo> map, String containerName, String parentPath, ElementExtensible[] elementExtensibles) {
		if((elementExtensibles == null) || (elementExtensibles.length == 0))
			return;
		
		for(ElementExtensible elementExtensible : elementExtensibles) {
			String name = elementExtensible.getAttribute("name");
			// Each element's name becomes a path segment, so a nameless element stops the walk
			// with an exception; entries and counts from earlier siblings stay in place.
			if((name == null) || (name.length() <= 0)) {
				throw new IllegalStateException("Name is null.");
			}
	
			extractProcess(vo, map, containerName, parentPath, name, elementExtensible);
		}
		return;
		
	}
	
	private static void extractProcess(RuntimeServiceGroupInfo vo, Map<String, RuntimeServiceInfo> map, String containerName, String parentPath, String name, ElementExtensible elementExtensible) {
		String path = parentPath + "/" + name;
		if("file".equals(elementExtensible.getLocalName())) {
			String processId = elementExtensible.getAttribute("processId");
			// A file element without a processId is skipped entirely: it is not counted, not
			// mapped and gets no status.
			if((processId == null) || (processId.length() <= 0)) return;
			
			// service path is the file name without its extension
			int lastIdx = name.lastIndexOf(".");
			// For example, "order.xml" under "/c1/grp" gives "/c1/grp/order", and "a.b.xml" gives
			// "a.b"; because the test is lastIdx > 0, ".hidden" keeps its leading dot.
			if(lastIdx > 0) name = name.substring(0, lastIdx);
			
			String servicePath = parentPath + "/" + name;
			String serviceName = elementExtensible.getAttribute("serviceName");
			String processStatus = null;
			
			if(WrapperUtil.existWrapper(containerName, servicePath)) {
				processStatus = "start";
			} else {
				processStatus = "stop";
			}
			elementExtensible.setAttribute("processStatus", processStatus);
			
			serviceName = ((serviceName == null) || (serviceName.length() == 0)) ? name : serviceName;
			RuntimeServiceInfo runtimeServiceInfo = RuntimeServiceInfoAssembler.create(servicePath, serviceName);
			// If two files reduce to the same servicePath (such as "x.xml" and "x.json"), the
			// later entry replaces the earlier one in the map, but both are counted as deployed.
			map.put(servicePath, runtimeServiceInfo);
			
			vo.setDeployedCount(vo.getDeployedCountForInt() + 1);
			if(processStatus != null && "start".equals(processStatus))
				vo.setStartedCount(vo.getStartedCountForInt() + 1);
				
		} else {
			// Any element not named "file" is treated as a folder, and its name is appended to the
			// path.
			putRuntimeServiceInfo(vo, map, containerName, path, elementExtensible.getChildElementExtensibles());
		}
		
	}

	
}
