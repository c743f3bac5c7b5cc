/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg13 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= 6615563907130515427L;

}
