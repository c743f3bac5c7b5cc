/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent04 extends DB_InstanceEvent {
	private static final long serialVersionUID = 2991207448649745643L;

	public DB_InstanceEvent04() {
		super();
	}
}
