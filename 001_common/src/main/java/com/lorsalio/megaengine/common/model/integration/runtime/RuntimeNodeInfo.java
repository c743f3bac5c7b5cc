/*
 * Represents one engine node as a "nodeInfo" element. Its attributes carry address, port,
 * liveness, locality, node type and host, and its children are RuntimeContainerInfo entries. Every
 * value is stored as a string attribute. The boolean setters write "true" or "false" through
 * String.valueOf, and isAlive and isLocal read these back through getBooleanValue. The
 * constructors chain: the name-only one sets a default node type, the two-argument one adds the
 * address, and the five-argument one then sets port, type and host.
 */
package com.lorsalio.megaengine.common.model.integration.runtime;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.util.constant.MegawareConstant;

/**
 * 현재 설치된 엔진에 대한 DeploySvc와 실제 떠있는 엔진에 대한 정보를 메모리상에서 관리한다. 
 */
public class RuntimeNodeInfo extends AbstractBase {
	private static final long serialVersionUID = 1391432777578519740L;
	public static final String LocalName = "nodeInfo";

	/**
	 * These attribute names are also the keys that RuntimeNodeInfoAssembler reads as literals
	 * ("port", "nodeType") from incoming elements, so renaming them here breaks that match.
	 */
	public static final String Address = "address";
	public static final String Port = "port";
	public static final String Alive = "alive";
	public static final String Local = "local";
	
	public static final String NodeType = "nodeType";
	public static final String Host = "host";
	public static final String ListenerHttpPort = "listenerHttpPort";

	public RuntimeNodeInfo(String name) {
		super(RuntimeNodeInfo.LocalName);
		setName(name);
		// This default comes from MegawareConstant. The five-argument constructor overwrites it
		// with whatever nodeType it is given.
		setNodeType(MegawareConstant.getNodeType());
	}

	public RuntimeNodeInfo(String name, String address) {
		this(name);
		setAdddress(address);
	}

	public RuntimeNodeInfo(String name, String address, String port, String nodeType, String host) {
		this(name, address);
		setPort(port);
		setNodeType(nodeType);
		setHost(host);
	}

	public String getPort() {
		return getAttribute(Port);
	}

	public void setPort(String port) {
		setAttribute(Port, port);
	}

	public String getAddress() {
		return getAttribute(Address);
	}

	public void setAdddress(String address) {
		setAttribute(Address, address);
	}

	/**
	 * The string overload stores the text unchanged, so what isAlive returns depends on how
	 * getBooleanValue reads that text.
	 */
	public void setAlive(String live) {
		setAttribute(Alive, live);
	}
	
	public void setAlive(boolean alive) {
		setAttribute(Alive, String.valueOf(alive));
	}
	
	public boolean isAlive() {
		return getBooleanValue(Alive);
	}

	/**
	 * No constructor or assembler shown sets Local; it changes only through setLocal.
	 */
	public boolean isLocal() {
		return getBooleanValue(Local);
	}
	
	public void setLocal(String local) {
		setAttribute(Local, local);
	}
	
	public void setLocal(boolean local) {
		setAttribute(Local, String.valueOf(local));
	}
	
	public String getNodeType() {
		return getAttribute(NodeType);
	}

	public void setNodeType(String nodeType) {
		setAttribute(NodeType, nodeType);
	}
	
	public String getHost() {
		return getAttribute(Host);
	}

	public void setHost(String host) {
		setAttribute(Host, host);
	}
	
	/**
	 * Only children in NS_URI with the local name "containerInfo" are returned, typed as
	 * RuntimeContainerInfo.
	 */
	public RuntimeContainerInfo[] getRuntimeContainerInfos() {
		return (RuntimeContainerInfo[])this.getChildElementExtensibles(NS_URI, RuntimeContainerInfo.LocalName, RuntimeContainerInfo.class);
	}

	/**
	 * Searches the children in order and returns the first one with a matching name, or null if
	 * none match. An empty name throws, just as null does.
	 */
	public RuntimeContainerInfo getRuntimeContainerInfo(String name) {
		if((name == null) || (name.length() == 0)) throw new NullPointerException("Container name is null.");
		
		RuntimeContainerInfo[] runtimeContainerInfos = getRuntimeContainerInfos();
		if((runtimeContainerInfos == null) || (runtimeContainerInfos.length == 0)) return null;
		
		for(RuntimeContainerInfo runtimeContainerInfo : runtimeContainerInfos) {
			if(name.equals(runtimeContainerInfo.getName())) return runtimeContainerInfo;
		}
		return null;
	}
	
	public void addRuntimeContainerInfo(RuntimeContainerInfo runtimeContainerInfo) {
		addChildElementExtensible(runtimeContainerInfo);
	}

	public void setRuntimeContainerInfos(RuntimeContainerInfo[] runtimeContainerInfos) {
		// Existing containers are removed before the new array is added, so this replaces rather
		// than appends.
		removeChildElementExtensible(NS_URI, RuntimeContainerInfo.LocalName);
		addChildElementExtensible(runtimeContainerInfos);
	}
	
	
	
}
