/*
 * Shared handler contract: expiry, coordination type, protocol identifier, and an expiry callback.
 */
package com.lorsalio.megaengine.common.transaction;

public interface TransactionHandler
{

	int getExpires();

	String getCoordinationType();

	String getProtocolIdentifier();

	void expires();
}
