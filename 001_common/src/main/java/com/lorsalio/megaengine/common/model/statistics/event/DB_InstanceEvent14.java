/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent14 extends DB_InstanceEvent {
	private static final long serialVersionUID = -2131473249385557582L;

	public DB_InstanceEvent14() {
		super();
	}
}
