/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent03 extends DB_InstanceEvent {
	private static final long serialVersionUID = 182334601887303651L;

	public DB_InstanceEvent03() {
		super();
	}
}
