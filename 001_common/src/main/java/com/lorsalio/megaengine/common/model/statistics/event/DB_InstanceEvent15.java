/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent15 extends DB_InstanceEvent {
	private static final long serialVersionUID = -1621791923836431008L;

	public DB_InstanceEvent15() {
		super();
	}
}
