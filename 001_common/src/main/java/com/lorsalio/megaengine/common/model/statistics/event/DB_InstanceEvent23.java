/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent23 extends DB_InstanceEvent {
	private static final long serialVersionUID = -5656952992959252071L;

	public DB_InstanceEvent23() {
		super();
	}
}
