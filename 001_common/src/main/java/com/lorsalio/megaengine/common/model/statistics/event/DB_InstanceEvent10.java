/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent10 extends DB_InstanceEvent {
	private static final long serialVersionUID = -488351534072851783L;

	public DB_InstanceEvent10() {
		super();
	}
}
