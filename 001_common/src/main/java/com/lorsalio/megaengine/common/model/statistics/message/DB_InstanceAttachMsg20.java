/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg20 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= 4003454093574626348L;

}
