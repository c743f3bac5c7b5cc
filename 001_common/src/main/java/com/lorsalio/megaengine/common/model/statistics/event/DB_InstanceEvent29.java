/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent29 extends DB_InstanceEvent {
	private static final long serialVersionUID = 5721230045908218920L;

	public DB_InstanceEvent29() {
		super();
	}
}
