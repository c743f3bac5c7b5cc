package com.lorsalio.megaengine.common.transaction;

/**
 * Statuses 0 and 1 are shared, and the AT and BA subclasses continue from 2. The defaults equal
 * the WS-AT values in ATConstants.
 */
public class TransactionConstants
{

	/**
	 * activity status: none
	 */
	public static final int NONE_STATUS = 0;

	/**
	 * activity status: active
	 */
	public static final int ACTIVE_STATUS = 1;

	/**
	 * default expires
	 */
	public static final int DEFAULT_EXPIRES = 30000;
	/**
	 * default cordination type
	 */
	public static final String DEFAULT_COORDINATION_TYPE = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";
	/**
	 * default protocol identifier type
	 */
	public static final String DEFAULT_PROTOCOL_IDENTIFIER = "http://docs.oasis-open.org/ws-tx/wsat/2006/06/Durable2PC";
}
