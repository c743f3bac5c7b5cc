/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent24 extends DB_InstanceEvent {
	private static final long serialVersionUID = -2527114293077410847L;

	public DB_InstanceEvent24() {
		super();
	}
}
