/*
 * Hands out a per-session named counter as a fixed-width string. The current value lives in the
 * session under a key built from serializeId and sequenceName. Each call returns that value and
 * stores the value plus one, starting at 1 when the key is absent. It then zero-fills or trims the
 * result to sequenceLength digits (default 4).
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.session.Session;

import java.util.UUID;

public class Sequence extends AbstractFunction
{
	
	
	public Sequence()
	{
	}
	
	public Sequence( String type )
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
		
		String length = (String)functionContext.getAttribute( "sequenceLength" );

		int len = 4;
		
		try
		{
			// A missing or non-numeric sequenceLength is swallowed, and the width stays at 4.
			len = Integer.parseInt( length );
		}
		catch( Exception e )
		{
		}
		
		Object seq;
		UUID serializeId = (UUID)session.getAttribute( "serializeId" );
		String seqSessionName = "urn:megaware:sequence:" + serializeId.toString() + ":"+sequenceName;
		
		seq = session.getAttribute( seqSessionName );
		int sequence = 1;
		
		if( seq != null )
		{
			sequence = (Integer)seq;
		}
		
		// The stored attribute holds the next value to return, not the last one returned.
		session.setAttribute( seqSessionName, new Integer( (sequence + 1 )) );
		
		StringBuilder seqStr = new StringBuilder( Integer.toString( sequence ) );

		// For a positive width the output is exactly len characters: with width 4, 7 becomes
		// "0007" and 12345 becomes "2345".
		if( seqStr.length() == len )
		{
			return seqStr.toString();
		}
		else if( seqStr.length() > len )
		{
			// keep only the last len digits
			return seqStr.substring( seqStr.length() - len );
		}
				
		int gap = len - seqStr.length();

		for( int i = 0; i < gap; i++ )
		{
			seqStr.insert( 0, '0' );
		}
	
		return seqStr.toString();
	}

	public static void main( String[] args)
	{
		try
		{
			Session session = new Session();
			
			for( int i = 0; i < 100; i++ )
			{
				// Each iteration builds a new Sequence but passes the same session, which is where
				// the counter is kept.
				Sequence a = new Sequence();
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
