/*
 * BA hooks: a false compensate stops TransactedSession's reverse walk early, while close returns
 * nothing.
 */
package com.lorsalio.megaengine.common.transaction.ba;

import com.lorsalio.megaengine.common.transaction.TransactionHandler;

public abstract interface BAHandler extends TransactionHandler
{

	boolean compensate();

	void close();
}
