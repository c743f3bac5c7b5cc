/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent09 extends DB_InstanceEvent {
	private static final long serialVersionUID = -8935227446951852881L;

	public DB_InstanceEvent09() {
		super();
	}
}
