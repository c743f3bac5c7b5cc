/*
 * Unchecked exception for transaction failures, so callers need not catch the TransactionException
 * that these interfaces declare.
 */
package com.lorsalio.megaengine.common.transaction;

public class TransactionException extends RuntimeException
{

	private static final long serialVersionUID = -5212852421795562450L;

	public TransactionException()
	{
		super();
	}

	public TransactionException(Throwable Throwable)
	{
		super(Throwable);
	}

	public TransactionException(String message)
	{
		super(message);
	}

	public TransactionException(String message, Throwable Throwable)
	{
		super(message, Throwable);
	}
}
