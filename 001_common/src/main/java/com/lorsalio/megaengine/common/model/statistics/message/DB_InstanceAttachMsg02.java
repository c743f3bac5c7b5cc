/*
 * Subclasses DB_InstanceAttachMsg, adding no behaviour, only its own serialization version.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

/***********************************************************************
* <pre>
* 1. 패키지명 : com.lorsalio.megaengine.common.model.statistics.message
* 2. 타입명 : DB_InstanceAttachMsg02
* </pre>
*
***********************************************************************/
public class DB_InstanceAttachMsg02 extends DB_InstanceAttachMsg {

	/**
	 * Fixed value; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long	serialVersionUID	= -6561102164661773983L;

}
