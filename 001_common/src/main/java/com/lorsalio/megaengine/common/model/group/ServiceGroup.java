/*
 * Models a "serviceGroup" element that nests further service groups and holds endpoints and
 * services as child elements. Unlike Group, its nested groups are looked up under the local name
 * "serviceGroup", so a plain "group" child is not returned by getGroups. Lookups use NS_URI plus
 * the local name. Set methods replace every child of that name, and add methods append.
 */
package com.lorsalio.megaengine.common.model.group;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.common.model.endpoint.Endpoint;
import com.lorsalio.megaengine.common.model.service.Service;

public class ServiceGroup extends AbstractBase {

	private static final long serialVersionUID = -1930954750852276824L;

	public ServiceGroup() {
		super("serviceGroup");
	}

	public ServiceGroup[] getGroups() {
		return (ServiceGroup[]) getChildElementExtensibles(NS_URI, "serviceGroup", ServiceGroup.class);
	}

	public void addGroup(ServiceGroup group) {
		addChildElementExtensible(group);
	}

	/**
	 * All "serviceGroup" children are cleared first, so the array replaces the nested groups
	 * rather than extending them.
	 */
	public void setGroups(ServiceGroup[] groups) {
		removeChildElementExtensible(NS_URI, "serviceGroup");
		addChildElementExtensible(groups);
	}

	public Endpoint[] getEndpoints() {
		return (Endpoint[]) getChildElementExtensibles(NS_URI, "endpoint", Endpoint.class);
	}

	public void addEndpoint(Endpoint endpoint) {
		addChildElementExtensible(endpoint);
	}

	public void setEndpoints(Endpoint[] endpoints) {
		// Clearing before adding makes this a replacement of the endpoint children, in the same
		// way as setGroups.
		removeChildElementExtensible(NS_URI, "endpoint");
		addChildElementExtensible(endpoints);
	}

	public Service[] getServices() {
		return (Service[]) getChildElementExtensibles(NS_URI, "service", Service.class);
	}

	public void addService(Service service) {
		addChildElementExtensible(service);
	}

	public void setServices(Service[] services) {
		removeChildElementExtensible(NS_URI, "service");
		addChildElementExtensible(services);
	}

}
