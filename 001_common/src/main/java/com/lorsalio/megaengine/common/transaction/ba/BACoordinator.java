/*
 * Coordinator side of the BA protocol. Each operation (cancel, complete, close, compensate,
 * failed, exited, notCompleted) has two overloads: one taking a participant id, one taking the
 * SessionParticipant itself. All of them declare the unchecked TransactionException.
 */
package com.lorsalio.megaengine.common.transaction.ba;

import com.lorsalio.megaengine.common.transaction.SessionParticipant;
import com.lorsalio.megaengine.common.transaction.TransactionException;
import com.lorsalio.megaengine.common.transaction.TransactionService;

public abstract interface BACoordinator extends TransactionService
{

	void cancel(String participantId) throws TransactionException;

	void cancel(SessionParticipant sessionParticipant) throws TransactionException;

	void complete(String participantId) throws TransactionException;

	void complete(SessionParticipant sessionParticipant) throws TransactionException;

	void close(String participantId) throws TransactionException;

	void close(SessionParticipant sessionParticipant) throws TransactionException;

	/**
	 * This compensate addresses one participant, while TransactedSession.compensate walks all of a
	 * session's BA handlers in reverse order.
	 */
	void compensate(String participantId) throws TransactionException;

	void compensate(SessionParticipant sessionParticipant) throws TransactionException;

	void failed(String participantId) throws TransactionException;

	void failed(SessionParticipant sessionParticipant) throws TransactionException;

	void exited(String participantId) throws TransactionException;

	void exited(SessionParticipant sessionParticipant) throws TransactionException;

	void notCompleted(String participantId) throws TransactionException;

	void notCompleted(SessionParticipant sessionParticipant) throws TransactionException;
}
