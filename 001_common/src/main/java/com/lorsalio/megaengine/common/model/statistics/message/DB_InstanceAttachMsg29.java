/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg29 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= 7187376386445202438L;

}
