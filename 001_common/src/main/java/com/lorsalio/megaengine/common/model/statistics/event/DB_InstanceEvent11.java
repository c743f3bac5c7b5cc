/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent11 extends DB_InstanceEvent {
	private static final long serialVersionUID = 4218116331939029835L;

	public DB_InstanceEvent11() {
		super();
	}
}
