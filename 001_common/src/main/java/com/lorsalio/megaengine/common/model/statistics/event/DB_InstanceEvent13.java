/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent13 extends DB_InstanceEvent {
	private static final long serialVersionUID = -4776413829854770240L;

	public DB_InstanceEvent13() {
		super();
	}
}
