/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent17 extends DB_InstanceEvent {
	private static final long serialVersionUID = -2023246731012174958L;

	public DB_InstanceEvent17() {
		super();
	}
}
