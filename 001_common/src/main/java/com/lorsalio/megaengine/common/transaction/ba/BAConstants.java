package com.lorsalio.megaengine.common.transaction.ba;

import com.lorsalio.megaengine.common.transaction.TransactionConstants;

/**
 * Statuses 2 to 13 reuse the numbers ATConstants uses for 2 to 6 with different meanings, so a
 * status must be read with its protocol. ENDED is 100, which leaves 14 to 99 unused. Both BA
 * protocol identifiers start with WSBA_PROTOCOL_TYPE.
 */
public class BAConstants extends TransactionConstants
{

	/**
	 * activity status: canceling active
	 */
	public static final int CANCELING_ACTIVE_STATUS = 2;
	/**
	 * activity status: canceling completing
	 */
	public static final int CANCELING_COMPLETING_STATUS = 3;
	/**
	 * activity status: completing
	 */
	public static final int COMPLETING_STATUS = 4;
	/**
	 * activity status: completed
	 */
	public static final int COMPLETED_STATUS = 5;
	/**
	 * activity status: closing
	 */
	public static final int CLOSING_STATUS = 6;
	/**
	 * activity status: compensating
	 */
	public static final int COMPENSATING_STATUS = 7;
	/**
	 * activity status: failing active
	 */
	public static final int FAILING_ACTIVE_STATUS = 8;
	/**
	 * activity status: failing canceling
	 */
	public static final int FAILING_CANCELING_STATUS = 9;
	/**
	 * activity status: failing completing
	 */
	public static final int FAILING_COMPLETING_STATUS = 10;
	/**
	 * activity status: failing compensating
	 */
	public static final int FAILING_COMPENSATING_STATUS = 11;
	/**
	 * activity status: notcompleting
	 */
	public static final int NOTCOMPLETING_STATUS = 12;
	/**
	 * activity status: exiting
	 */
	public static final int EXITING_STATUS = 13;
	/**
	 * activity status: ended
	 */
	public static final int ENDED_STATUS = 100;

	/**
	 * WS-BusinessActivity transaction protocol type
	 */
	public static final String WSBA_PROTOCOL_TYPE = "http://docs.oasis-open.org/ws-tx/wsba/2006/06";
	/**
	 * WS-BusinessActivity participant completion protocol identifier
	 */
	public static final String WSBA_PARTIPANT_COMPLETION_PROTOCOL_IDENTIFIER = "http://docs.oasis-open.org/ws-tx/wsba/2006/06/ParticipantCompletion";
	/**
	 * WS-BusinessActivity coordinator completion protocol identifier
	 */
	public static final String WSBA_COORDINATOR_COMPLETION_PROTOCOL_IDENTIFIER = "http://docs.oasis-open.org/ws-tx/wsba/2006/06/CoordinatorCompletion";
}
