/*
 * Adds nothing to DB_InstanceEvent but a fixed serialVersionUID and a no-argument constructor.
 */
package com.lorsalio.megaengine.common.model.statistics.event;

public class DB_InstanceEvent06 extends DB_InstanceEvent {
	private static final long serialVersionUID = 5164591595503384901L;

	public DB_InstanceEvent06() {
		super();
	}
}
