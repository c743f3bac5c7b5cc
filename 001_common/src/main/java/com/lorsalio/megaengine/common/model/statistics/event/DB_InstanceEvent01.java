/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent01 extends DB_InstanceEvent {
	private static final long serialVersionUID = 3713867235039302626L;

	public DB_InstanceEvent01() {
		super();
	}
}
