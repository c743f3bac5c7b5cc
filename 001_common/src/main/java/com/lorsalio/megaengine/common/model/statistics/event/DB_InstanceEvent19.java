/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent19 extends DB_InstanceEvent {
	private static final long serialVersionUID = 8799436727859066721L;

	public DB_InstanceEvent19() {
		super();
	}
}
