/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent16 extends DB_InstanceEvent {
	private static final long serialVersionUID = -4348706611874124701L;

	public DB_InstanceEvent16() {
		super();
	}
}
