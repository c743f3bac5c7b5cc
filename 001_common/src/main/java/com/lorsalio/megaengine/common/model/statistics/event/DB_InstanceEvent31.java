/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent31 extends DB_InstanceEvent {
	private static final long serialVersionUID = 1359466473058382189L;

	public DB_InstanceEvent31() {
		super();
	}
}
