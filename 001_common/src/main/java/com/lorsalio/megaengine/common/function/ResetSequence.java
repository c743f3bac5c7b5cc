/*
 * Resets a session-held named counter by storing 0 under the same key form that Sequence reads,
 * and returns null. The key combines the session's serializeId UUID with the sequenceName
 * attribute, so counters are separate per session and per name.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.session.Session;

import java.util.UUID;

public class ResetSequence extends AbstractFunction
{
	public ResetSequence()
	{
	}

	public ResetSequence( String type )
	{
		super(type);
	}

	public String invoke( String msg ) throws FunctionException
	{
		return msg;
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		Session session = (Session)functionContext.getAttribute( "session" );

		if( session == null )
		{
			throw new FunctionException( "Session is null!" );
		}

		String sequenceName = (String)functionContext.getAttribute( "sequenceName" );

		if( sequenceName == null )
		{
			throw new FunctionException( "SequenceName is null!" );
		}

		// The session must hold a UUID under serializeId. If it is absent, toString throws
		// NullPointerException.
		UUID serializeId = (UUID)session.getAttribute( "serializeId" );
		String seqSessionName = "urn:megaware:sequence:" + serializeId.toString() + ":"+sequenceName;

		// Storing 0 rather than removing the key changes what Sequence hands out next. It reads 0,
		// returns "0000" at the default width and stores 1, whereas a missing key would start at
		// 1.
		session.setAttribute( seqSessionName, new Integer( 0 ) );

		return null;
	}

	public static void main( String[] args)
	{
		try
		{
			Session session = new Session();

			for( int i = 0; i < 100; i++ )
			{
				ResetSequence a = new ResetSequence();
				FunctionContext functionContext = new FunctionContext();
				functionContext.setAttribute("session", session);
				functionContext.setAttribute("sequenceName", "kkk");
				String msg = a.invoke( functionContext, null );
				System.out.println( msg );
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
}
