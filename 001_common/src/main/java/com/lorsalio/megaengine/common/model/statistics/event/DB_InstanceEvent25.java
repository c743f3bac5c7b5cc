/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent25 extends DB_InstanceEvent {
	private static final long serialVersionUID = 4600725340618056297L;

	public DB_InstanceEvent25() {
		super();
	}
}
