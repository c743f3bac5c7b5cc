/*
 * Subclasses DB_InstanceAttachMsg, adding nothing but a fixed serialVersionUID.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

public class DB_InstanceAttachMsg23 extends DB_InstanceAttachMsg {

	private static final long	serialVersionUID	= 2169694274613194350L;

}
