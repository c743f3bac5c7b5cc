/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent28 extends DB_InstanceEvent {
	private static final long serialVersionUID = 4523756589314290328L;

	public DB_InstanceEvent28() {
		super();
	}
}
