/*
 * Coordinator side of the AT protocol. Four @Method-annotated callbacks receive participant
 * replies (Prepared, ReadOnly, Aborted, Committed), keyed by coordination and participant ids. The
 * remaining methods are keyed by coordination id. They take in local events: user commit or
 * rollback, expiry and communication timeouts, commit or rollback decisions, write outcomes, and
 * an abandoned participant.
 */
package com.lorsalio.megaengine.common.transaction.at;

import com.lorsalio.megaengine.common.transaction.TransactionException;
import com.lorsalio.megaengine.common.transaction.TransactionService;
import com.mobicware.core.annotation.Method;
import com.mobicware.ws.at.Aborted;
import com.mobicware.ws.at.Committed;
import com.mobicware.ws.at.Prepared;
import com.mobicware.ws.at.ReadOnly;

public abstract interface ATCoordinator extends TransactionService
{

	@Method
	void prepared(Prepared request, String coordinationId, String participantId);

	@Method
	void readOnly(ReadOnly request, String coordinationId, String participantId);

	@Method
	void aborted(Aborted request, String coordinationId, String participantId);

	@Method
	void committed(Committed request, String coordinationId, String participantId);

	void userCommit(String coordinationId) throws TransactionException;

	void userRollback(String coordinationId) throws TransactionException;

	void expiresTimesOut(String coordinationId) throws TransactionException;

	void commsTimesOut(String coordinationId) throws TransactionException;

	void commitDecision(String coordinationId) throws TransactionException;

	void rollbackDecision(String coordinationId) throws TransactionException;

	/**
	 * This writeDone overload also names a participant, while the next one takes only the
	 * coordination id.
	 */
	void writeDone(String coordinationId, String participantId) throws TransactionException;

	void writeDone(String coordinationId) throws TransactionException;

	void writeFailed(String coordinationId) throws TransactionException;

	/**
	 * Like the message callbacks and the writeDone form above, this names both the coordination
	 * and the participant.
	 */
	void participantAbandoned(String coordinationId, String participantId) throws TransactionException;
}
