/*
 * A "services" element that holds child group and service elements under NS_URI. The add methods
 * append one child. The set methods first remove every child with that local name and then add the
 * given array, so they replace rather than merge.
 */
package com.lorsalio.megaengine.common.model.service;

import com.lorsalio.megaengine.common.model.AbstractBase;
import com.lorsalio.megaengine.common.model.group.Group;

public class Services extends AbstractBase {
	private static final long serialVersionUID = -4396484341200877587L;

	public Services() {
		super("services");
	}

	public Group[] getGroups() {
		return (Group[]) getChildElementExtensibles(NS_URI, "group", Group.class);
	}

	public void addGroup(Group group) {
		addChildElementExtensible(group);
	}

	/**
	 * Without the removal step, calling setGroups would append to the existing groups instead of
	 * replacing them.
	 */
	public void setGroups(Group[] groups) {
		removeChildElementExtensible(NS_URI, "group");
		addChildElementExtensible(groups);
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
