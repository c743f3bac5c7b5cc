/*
 * Describes one service group in a container as a "serviceGroupInfo" element. Its attributes hold
 * the group id and the deployed and started counters as strings, and its child element holds the
 * service tree. Two plain fields sit alongside it: a link to the container and a map from service
 * path to RuntimeServiceInfo. The constructor sets both counters to 0, so the int getters always
 * have a number to parse unless a string setter replaces it. Assemblers raise the counters by
 * reading the int value, adding one and writing it back.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.mobicware.core.xom.extensible.ElementExtensible;

import java.util.Map;

public class RuntimeServiceGroupInfo extends AbstractBase {
	private static final long serialVersionUID = -440112753135711249L;
	public static final String LocalName = "serviceGroupInfo";
	public static final String ServiceGroupId = "serviceGroupId";
	public static final String DeployedCount = "deployedCount";
	public static final String StartedCount = "startedCount";

	/**
	 * Null until it is set or added; getRuntimeServiceInfo returns null while it is null. Keys are
	 * service paths such as "/c1/folder/order".
	 */
	private Map<String, RuntimeServiceInfo> servicePathKeyRuntimeServiceInfoMap;
	private RuntimeContainerInfo runtimeContainerInfo;

	public RuntimeServiceGroupInfo(String serviceGroupId) {
		super(RuntimeServiceGroupInfo.LocalName);
		setServiceGroupId(serviceGroupId);
		setDeployedCount(0);
		setStartedCount(0);
	}
	
	public String getServiceGroupId() {
		return getAttribute(ServiceGroupId);
	}

	public void setServiceGroupId(String serviceGroupId) {
		setAttribute(ServiceGroupId, serviceGroupId);
	}

	public String getDeployedCount() {
		return getAttribute(DeployedCount);
	}
	
	/**
	 * Parses the attribute through getIntValue; the String setter stores text unchanged, so this
	 * works as a count only when that text is numeric.
	 */
	public int getDeployedCountForInt() {
		return getIntValue(DeployedCount);
	}

	public void setDeployedCount(String deployedCount) {
		setAttribute(DeployedCount, deployedCount);
	}

	public void setDeployedCount(int deployedCount) {
		setAttribute(DeployedCount, String.valueOf(deployedCount));
	}

	public String getStartedCount() {
		return getAttribute(StartedCount);
	}

	public void setStartedCount(String startedCount) {
		setAttribute(StartedCount, startedCount);
	}
	
	public int getStartedCountForInt() {
		return getIntValue(StartedCount);
	}

	public void setStartedCount(int startedCount) {
		setAttribute(StartedCount, String.valueOf(startedCount));
	}
	
	/**
	 * The service tree is this element's child element, read back with getChildElementExtensible.
	 */
	public ElementExtensible getServiceTree() {
		return getChildElementExtensible();
	}

	public void setServiceTree(ElementExtensible serviceTree) {
		setChildElementExtensible(serviceTree);
	}

	public RuntimeContainerInfo getRuntimeContainerInfo() {
		return runtimeContainerInfo;
	}

	public void setRuntimeContainerInfo(RuntimeContainerInfo runtimeContainerInfo) {
		this.runtimeContainerInfo = runtimeContainerInfo;
	}
	
	public Map<String, RuntimeServiceInfo> getServiceUnitInfoMap() {
		return servicePathKeyRuntimeServiceInfoMap;
	}
	public void setServiceUnitInfoMap(Map<String, RuntimeServiceInfo> serviceUnitInfoMap) {
		servicePathKeyRuntimeServiceInfoMap = serviceUnitInfoMap;
	}
	
	public RuntimeServiceInfo getRuntimeServiceInfo(String servicePath) {
		if((servicePath == null) || (servicePath.length() == 0)) throw new NullPointerException("servicePath is null.");
		// An empty path throws, just as null does. A missing map or a missing key gives null.
		return (getServiceUnitInfoMap() != null) ? getServiceUnitInfoMap().get(servicePath) : null;
	}
	/**
	 * The first call keeps the given map object itself, not a copy. Later calls copy entries into
	 * it with putAll, so a repeated path takes the newer value.
	 */
	public void addRuntimeServiceInfoMap(Map<String, RuntimeServiceInfo> serviceUnitInfoMap) {
		if(getServiceUnitInfoMap() == null) {
			setServiceUnitInfoMap(serviceUnitInfoMap);
		} else {
			getServiceUnitInfoMap().putAll(serviceUnitInfoMap);
		}
	}
}
