/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent02 extends DB_InstanceEvent {
	private static final long serialVersionUID = 5977844112233932545L;

	public DB_InstanceEvent02() {
		super();
	}
}
