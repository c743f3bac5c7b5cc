/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent07 extends DB_InstanceEvent {
	private static final long serialVersionUID = 7956238569230900399L;

	public DB_InstanceEvent07() {
		super();
	}
}
