/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent12 extends DB_InstanceEvent {
	private static final long serialVersionUID = -1755167618360730554L;

	public DB_InstanceEvent12() {
		super();
	}
}
