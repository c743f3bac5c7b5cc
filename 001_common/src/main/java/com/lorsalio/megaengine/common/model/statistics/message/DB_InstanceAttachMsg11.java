/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg11 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= -8245699342740993917L;

}
