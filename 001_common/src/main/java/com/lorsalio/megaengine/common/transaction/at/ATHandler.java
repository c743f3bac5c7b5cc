/*
 * Prepare, commit and rollback hooks; TransactedSession stops preparing at the first false result.
 */
package com.lorsalio.megaengine.common.transaction.at;

import com.lorsalio.megaengine.common.transaction.TransactionHandler;

public abstract interface ATHandler extends TransactionHandler
{

	boolean prepare();

	void commit();

	void rollback();
}
