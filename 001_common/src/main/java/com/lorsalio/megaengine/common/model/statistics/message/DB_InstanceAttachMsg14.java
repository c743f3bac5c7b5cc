/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg14 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= -5505749643248008852L;

}
