/*
 * Empty marker interface extended by each coordinator and participant service interface here.
 */
package com.lorsalio.megaengine.common.transaction;

public abstract interface TransactionService
{

}
