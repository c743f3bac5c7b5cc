/*
 * Models an "endpoints" element whose children are "group" and "endpoint" elements, read back by
 * namespace NS_URI and local name. Add methods append one child; set methods first remove every
 * child with that local name, so the array replaces them.
 */
package com.lorsalio.megaengine.common.model.endpoint;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.common.model.group.Group;

public class Endpoints extends AbstractBase {
	private static final long serialVersionUID = -6207871667137210739L;

	public Endpoints() {
		super("endpoints");
	}

	public Group[] getGroups() {
		return (Group[]) getChildElementExtensibles(NS_URI, "group", Group.class);
	}

	public void addGroup(Group group) {
		addChildElementExtensible(group);
	}

	public void setGroups(Group[] groups) {
		removeChildElementExtensible(NS_URI, "group");
		// The removal above must come first, or the new groups would sit beside the old ones.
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

}
