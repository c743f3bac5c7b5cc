/*
 * Carries a node and a service group as a remoteMonitorEvent element, built with the same
 * namespace, "monitor" type attribute and listener name as MonitorEvent. Fields are child texts
 * read back as strings, and the type code is a single char, as in MonitorEvent.
 */
package com.lorsalio.megaengine.common.monitor;

import com.mobicware.core.Mobicware;
import com.mobicware.process.event.AbstractEvent;
import com.mobicware.process.event.Event;

public class RemotePropagateEvent extends AbstractEvent implements Cloneable {

	private static final long serialVersionUID = 8879803978980603819L;
	
	public RemotePropagateEvent() {
		super("remoteMonitorEvent");
		this.setNamespaceURI(Mobicware.getNamespaceURI());
		this.setAttribute("type", "monitor");
		this.setListenerName("EventDelegate");
	}  
	
	public String getChildTextValue(String name) {
		return this.getChildText(name);
	}
	
	public String getListenerName() {
		return this.getAttribute("listenerName");
	}
	
	public void setListenerName(String listenerName) {
		this.setAttribute("listenerName", listenerName);
	}
	
	public String getNode() {
		return this.getChildText("node");
	}

	public void setNode(String node) {
		this.setChildText("node", node);
	}

	public String getServiceGroup() {
		return this.getChildText("serviceGroup");
	}

	public void setServiceGroup(String serviceGroup) {
		this.setChildText("serviceGroup", serviceGroup);
	}
	
	/**
	 * Returns the first char of the trimmed type text. A missing or blank type throws
	 * MontiorEventIllegalArgumentException.
	 */
	public char getType() {
		String type = this.getChildText("type");
		if (type != null) {
			type = type.trim();
			if (type.length() > 0)
				return type.charAt(0);
		}
		throw new MontiorEventIllegalArgumentException("Type value is bad. value=" + type);
	}
	
	public void setType(char type) {
		this.setChildText("type", Character.toString(type));
	}
	
	/**
	 * Copies only the node and service group into a new event, so the clone has no type child and
	 * its getType throws until setType is called.
	 */
	public Event clone() throws CloneNotSupportedException {
		RemotePropagateEvent cloneEvent = new RemotePropagateEvent();
		cloneEvent.setNode(getNode());
		cloneEvent.setServiceGroup(getServiceGroup());
		return cloneEvent;
	}
	
}
