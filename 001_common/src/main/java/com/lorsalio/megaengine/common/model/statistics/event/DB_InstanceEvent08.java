/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent08 extends DB_InstanceEvent {
	private static final long serialVersionUID = -1038477452566053004L;

	public DB_InstanceEvent08() {
		super();
	}
}
