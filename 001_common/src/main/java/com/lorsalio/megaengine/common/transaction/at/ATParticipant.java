/*
 * Participant side of the AT protocol. Three @Method-annotated callbacks take coordinator messages
 * (Prepare, Commit, Rollback) with coordination and participant ids. Every other event has two
 * overloads: one keyed by participant id, one taking a SessionParticipant. These events cover
 * expiry and communication timeouts, commit, rollback and read-only decisions, and write outcomes.
 */
package com.lorsalio.megaengine.common.transaction.at;

import com.lorsalio.megaengine.common.transaction.SessionParticipant;
import com.lorsalio.megaengine.common.transaction.TransactionException;
import com.lorsalio.megaengine.common.transaction.TransactionService;
import com.mobicware.core.annotation.Method;
import com.mobicware.ws.at.Commit;
import com.mobicware.ws.at.Prepare;
import com.mobicware.ws.at.Rollback;

public abstract interface ATParticipant extends TransactionService
{

	@Method
	void prepare(Prepare request, String coordinationId, String participantId);

	@Method
	void commit(Commit request, String coordinationId, String participantId);

	@Method
	void rollback(Rollback request, String coordinationId, String participantId);

	/**
	 * Unlike ATCoordinator's local events, which take a coordination id, these take only a
	 * participant id or the participant object itself.
	 */
	void expiresTimesOut(String participantId) throws TransactionException;

	void expiresTimesOut(SessionParticipant sessionParticipant) throws TransactionException;

	void commsTimesOut(String participantId) throws TransactionException;

	void commsTimesOut(SessionParticipant sessionParticipant) throws TransactionException;

	void commitDecision(String participantId) throws TransactionException;

	void commitDecision(SessionParticipant sessionParticipant) throws TransactionException;

	void rollbackDecision(String participantId) throws TransactionException;

	void rollbackDecision(SessionParticipant sessionParticipant) throws TransactionException;

	void writeDone(String participantId) throws TransactionException;

	void writeDone(SessionParticipant sessionParticipant) throws TransactionException;

	void writeFailed(String participantId) throws TransactionException;

	void writeFailed(SessionParticipant sessionParticipant) throws TransactionException;

	/**
	 * A read-only decision is declared only on this side; the coordinator instead receives a
	 * readOnly message.
	 */
	void readOnlyDecision(String participantId) throws TransactionException;

	void readOnlyDecision(SessionParticipant sessionParticipant) throws TransactionException;
}
