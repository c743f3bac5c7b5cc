/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg19 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= 6621751865497258850L;

}
