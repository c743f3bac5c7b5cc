/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent21 extends DB_InstanceEvent {
	private static final long serialVersionUID = 3714601848415153751L;

	public DB_InstanceEvent21() {
		super();
	}
}
