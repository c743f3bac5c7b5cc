/*
 * Declares the coordinator's service operations. activate creates a coordination context in one of
 * three ways: with defaults, from a coordination type and expiry, or from an existing context plus
 * a handler. register adds a participant. commit, rollback, complete and fail each act on one
 * coordination, found by its id.
 */
package com.lorsalio.megaengine.common.transaction;

import com.mobicware.ws.addr.EndpointReference;
import com.mobicware.ws.coor.CoordinationContext;
import com.mobicware.ws.coor.CreateCoordinationContextResponse;
import com.mobicware.ws.coor.Register;
import com.mobicware.ws.coor.RegisterResponse;

public abstract interface CoordinatorService extends TransactionService
{

	CreateCoordinationContextResponse activate() throws TransactionException;

	CreateCoordinationContextResponse activate(String coordinationType, int expires) throws TransactionException;

	CreateCoordinationContextResponse activate(CoordinationContext coor, TransactionHandler tx) throws TransactionException;

	RegisterResponse register(CoordinationContext context, EndpointReference participant, TransactionHandler tx);

	/**
	 * This register form takes a received Register request with coordination and participant ids,
	 * rather than a context and an endpoint.
	 */
	RegisterResponse register(Register request, String coordinationId, String participantId);

	void commit(String coordinationId) throws TransactionException;

	void rollback(String coordinationId) throws TransactionException;

	void complete(String coordinationId) throws TransactionException;

	void fail(String coordinationId) throws TransactionException;
}
