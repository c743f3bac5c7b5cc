/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent05 extends DB_InstanceEvent {
	private static final long serialVersionUID = 6175922884181290008L;

	public DB_InstanceEvent05() {
		super();
	}
}
