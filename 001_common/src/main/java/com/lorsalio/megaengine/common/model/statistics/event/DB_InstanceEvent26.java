/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent26 extends DB_InstanceEvent {
	private static final long serialVersionUID = 7490383573750670483L;

	public DB_InstanceEvent26() {
		super();
	}
}
