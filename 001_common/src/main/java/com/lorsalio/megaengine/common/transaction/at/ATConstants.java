package com.lorsalio.megaengine.common.transaction.at;

import com.lorsalio.megaengine.common.transaction.TransactionConstants;

/**
 * Statuses 2 to 6 reuse numbers that BAConstants gives to other states, so a status is only
 * meaningful with its protocol. WSAT_PROTOCOL_TYPE equals the default coordination type.
 */
public class ATConstants extends TransactionConstants
{

	public static final int PREPARING_STATUS = 2;
	/**
	 * activity status: prepared
	 */
	public static final int PREPARED_STATUS = 3;
	/**
	 * activity status: preparedSuccess
	 */
	public static final int PREPAREDSUCCESS_STATUS = 4;
	/**
	 * activity status: committing
	 */
	public static final int COMMITTING_STATUS = 5;
	/**
	 * activity status: aborting
	 */
	public static final int ABORTING_STATUS = 6;
	/**
	 * WS-AtomicTransaction transaction type
	 */
	public static final String WSAT_PROTOCOL_TYPE = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";
	/**
	 * WS-AtomicTransaction volatile (Volatile2PC) transaction protocol identifier
	 */
	public static final String WSAT_VOLATILE_PROTOCOL_IDENTIFIER = "http://docs.oasis-open.org/ws-tx/wsat/2006/06/Volatile2PC";
	/**
	 * WS-AtomicTransaction durable (Durable2PC) participant protocol identifier
	 */
	public static final String WSAT_DUARBLE_PROTOCOL_IDENTIFIER = "http://docs.oasis-open.org/ws-tx/wsat/2006/06/Durable2PC";
}
