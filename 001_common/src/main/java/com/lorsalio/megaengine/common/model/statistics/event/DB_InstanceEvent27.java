/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent27 extends DB_InstanceEvent {
	private static final long serialVersionUID = 8127362851060156619L;

	public DB_InstanceEvent27() {
		super();
	}
}
