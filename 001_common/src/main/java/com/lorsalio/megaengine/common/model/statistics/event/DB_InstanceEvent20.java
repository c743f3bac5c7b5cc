/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent20 extends DB_InstanceEvent {
	private static final long serialVersionUID = 6720520998083990762L;

	public DB_InstanceEvent20() {
		super();
	}
}
