/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent32 extends DB_InstanceEvent {
	private static final long serialVersionUID = -1134003210827752431L;

	public DB_InstanceEvent32() {
		super();
	}
}
