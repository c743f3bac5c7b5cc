/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent18 extends DB_InstanceEvent {
	private static final long serialVersionUID = -5878282845289393402L;

	public DB_InstanceEvent18() {
		super();
	}
}
