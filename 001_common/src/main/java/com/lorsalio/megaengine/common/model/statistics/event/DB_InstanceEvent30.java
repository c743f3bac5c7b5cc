/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent30 extends DB_InstanceEvent {
	private static final long serialVersionUID = 3178279730583760662L;

	public DB_InstanceEvent30() {
		super();
	}
}
