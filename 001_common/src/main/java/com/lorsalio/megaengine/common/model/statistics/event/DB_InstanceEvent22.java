/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent22 extends DB_InstanceEvent {
	private static final long serialVersionUID = 2151725719498046231L;

	public DB_InstanceEvent22() {
		super();
	}
}
