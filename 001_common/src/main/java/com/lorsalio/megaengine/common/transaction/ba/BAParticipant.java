/*
 * Participant side of the BA protocol, with the same shape as BACoordinator. exit, completed,
 * fail, cannotComplete, canceled, closed and compensated each have a participant-id overload and a
 * SessionParticipant overload, and each declares the unchecked TransactionException.
 */
package com.lorsalio.megaengine.common.transaction.ba;

import com.lorsalio.megaengine.common.transaction.SessionParticipant;
import com.lorsalio.megaengine.common.transaction.TransactionException;
import com.lorsalio.megaengine.common.transaction.TransactionService;

public abstract interface BAParticipant extends TransactionService
{

	void exit(String participantId) throws TransactionException;

	void exit(SessionParticipant sessionParticipant) throws TransactionException;

	void completed(String participantId) throws TransactionException;

	void completed(SessionParticipant sessionParticipant) throws TransactionException;

	void fail(String participantId) throws TransactionException;

	void fail(SessionParticipant sessionParticipant) throws TransactionException;

	void cannotComplete(String participantId) throws TransactionException;

	void cannotComplete(SessionParticipant sessionParticipant) throws TransactionException;

	/**
	 * canceled, closed and compensated are past-tense forms of BACoordinator's cancel, close and
	 * compensate.
	 */
	void canceled(String participantId) throws TransactionException;

	void canceled(SessionParticipant sessionParticipant) throws TransactionException;

	void closed(String participantId) throws TransactionException;

	void closed(SessionParticipant sessionParticipant) throws TransactionException;

	void compensated(String participantId) throws TransactionException;

	void compensated(SessionParticipant sessionParticipant) throws TransactionException;
}
