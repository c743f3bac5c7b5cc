/*
 * Wraps a Session so it can act as both an AT and a BA handler, passing each call on to a list of
 * registered TransactionHandlers. prepare, commit, rollback and expires walk that list first to
 * last. compensate and close walk it last to first. The expiry, coordination type and protocol
 * identifier come from session attributes, with defaults from TransactionConstants.
 */
package com.lorsalio.megaengine.common.transaction;

import com.lorsalio.megaengine.common.transaction.at.ATHandler;
import com.lorsalio.megaengine.common.transaction.ba.BAHandler;
import com.mobicware.process.session.Session;
import com.mobicware.process.session.WrappedSession;

import java.util.LinkedList;
import java.util.List;

public class TransactedSession extends WrappedSession implements ATHandler, BAHandler
{

	/**
	 * Registration order sets the forward order of AT calls and the reverse order of BA calls.
	 * Every method here locks on this list.
	 */
	List<TransactionHandler> transactionHandlers = new LinkedList<TransactionHandler>();

	public TransactedSession(Session session)
	{
		super(session);
	}

	public void addTransactionHandler(TransactionHandler transactionHandler)
	{
		synchronized (this.transactionHandlers)
		{
			this.transactionHandlers.add(transactionHandler);
		}
	}

	/**
	 * A missing or non-numeric transactionExpires attribute makes parseInt throw, so the default
	 * is used instead: "45000" gives 45000, while an absent attribute gives 30000.
	 */
	public int getExpires()
	{
		String transactionExpires = (String) this.getAttribute("transactionExpires");
		try
		{
			return Integer.parseInt(transactionExpires);
		}
		catch (Exception e)
		{
			return TransactionConstants.DEFAULT_EXPIRES;
		}
	}

	public String getCoordinationType()
	{
		String coordinationType = (String) this.getAttribute("coordinationType");
		if (coordinationType == null)
		{
			coordinationType = TransactionConstants.DEFAULT_COORDINATION_TYPE;
		}
		return coordinationType;
	}

	public String getProtocolIdentifier()
	{
		String protocolIdentifier = (String) this.getAttribute("protocolIdentifier");
		if (protocolIdentifier == null)
		{
			protocolIdentifier = TransactionConstants.DEFAULT_PROTOCOL_IDENTIFIER;
		}
		return protocolIdentifier;
	}

	/**
	 * Calls only BAHandlers, newest first, and returns false at the first false result, so older
	 * handlers are left uncompensated. An empty list returns true. For example, with BA handlers A
	 * then B added, B is compensated first, and if B returns false, A is never called.
	 */
	public boolean compensate()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = this.transactionHandlers.size() - 1; i > -1; i--)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				if (transactionHandler instanceof BAHandler == true)
				{
					if (((BAHandler) transactionHandler).compensate() == false)
					{
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Unlike compensate, this closes every BA handler, newest first, and never stops early.
	 */
	public void close()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = this.transactionHandlers.size() - 1; i > -1; i--)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				if (transactionHandler instanceof BAHandler == true)
				{
					((BAHandler) transactionHandler).close();
				}
			}
		}
	}

	/**
	 * Calls ATHandlers in registration order and returns false at the first false prepare, without
	 * calling later handlers. With no AT handlers it returns true.
	 */
	public boolean prepare()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = 0; i < this.transactionHandlers.size(); i++)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				if (transactionHandler instanceof ATHandler == true)
				{
					if (((ATHandler) transactionHandler).prepare() == false)
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	public void commit()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = 0; i < this.transactionHandlers.size(); i++)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				if (transactionHandler instanceof ATHandler == true)
				{
					((ATHandler) transactionHandler).commit();
				}
			}
		}
	}

	public void rollback()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = 0; i < this.transactionHandlers.size(); i++)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				if (transactionHandler instanceof ATHandler == true)
				{
					((ATHandler) transactionHandler).rollback();
				}
			}
		}
	}

	/**
	 * Notifies every handler, AT or BA, in registration order.
	 */
	public void expires()
	{
		synchronized (this.transactionHandlers)
		{
			for (int i = 0; i < this.transactionHandlers.size(); i++)
			{
				TransactionHandler transactionHandler = this.transactionHandlers.get(i);
				transactionHandler.expires();
			}
		}
	}
}
