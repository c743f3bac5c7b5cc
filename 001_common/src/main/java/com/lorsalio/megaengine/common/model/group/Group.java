/*
 * Models a "group" element that nests further groups and holds endpoints and services, forming a
 * tree of AbstractBase children. Each child kind is looked up by NS_URI and its local name. Add
 * methods append one child, while set methods remove all children of that name before adding the
 * array. The group also carries an endpoint path attribute under the same key that Endpoint uses.
 */
package com.lorsalio.megaengine.common.model.group;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.common.model.endpoint.Endpoint;
import com.lorsalio.megaengine.common.model.service.Service;

public class Group extends AbstractBase {

	private static final long serialVersionUID = -1930954750852276824L;

	public Group() {
		super("group");
	}

	public Group[] getGroups() {
		return (Group[]) getChildElementExtensibles(NS_URI, "group", Group.class);
	}

	public void addGroup(Group group) {
		addChildElementExtensible(group);
	}

	public void setGroups(Group[] groups) {
		removeChildElementExtensible(NS_URI, "group");
		addChildElementExtensible(groups);
	}

	public Endpoint[] getEndpoints() {
		return (Endpoint[]) getChildElementExtensibles(NS_URI, "endpoint", Endpoint.class);
	}

	public void addEndpoint(Endpoint endpoint) {
		addChildElementExtensible(endpoint);
	}

	public void setEndpoints(Endpoint[] endpoints) {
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

	public void setEndpointPath(String endpointPath) {
		// Reusing Endpoint.EndpointPath keeps this attribute name identical to the one an endpoint
		// writes, so both are read with the same key.
		this.setAttribute(Endpoint.EndpointPath, endpointPath);
	}

	public String getEndpointPath() {
		return this.getAttribute(Endpoint.EndpointPath);
	}

}
