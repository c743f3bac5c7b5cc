/*
 * Completion interface keyed by participant id, with commit and rollback requests plus
 * commitDecision and rollbackDecision. Unlike ATCoordinator, it has no message callbacks and no
 * coordination id.
 */
package com.lorsalio.megaengine.common.transaction.at;

import com.lorsalio.megaengine.common.transaction.TransactionException;
import com.lorsalio.megaengine.common.transaction.TransactionService;

public abstract interface CompletionCoordinator extends TransactionService
{

	void commit(String participantId) throws TransactionException;

	void rollback(String participantId) throws TransactionException;

	void commitDecision(String participantId) throws TransactionException;

	void rollbackDecision(String participantId) throws TransactionException;
}
