/*
 * Applies a regular expression replacement to the input. Both the regex and the replacement text
 * are required from the context.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class Replace extends AbstractFunction
{
	public Replace()
	{
	}

	public Replace( String type )
	{
		super(type);
	}

	public String invoke( String msg ) throws FunctionException
	{
		return msg;
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		String regex = (String)functionContext.getAttribute( "regex" );
		
		if( regex == null )
		{
			throw new FunctionException( "[Function.Replace]regex is null!" );
		}
		
		String replacement = (String)functionContext.getAttribute( "replacement" );
		
		if( replacement == null )
		{
			throw new FunctionException( "[Function.Replacement]regex is null!" );
		}
		
		// In String.replaceAll, the replacement treats $ as a group reference and backslash as an
		// escape, so literal ones must be escaped. A null msg throws NullPointerException here.
		return msg.replaceAll( regex, replacement );
	}

	public static void main( String[] args)
	{
		try
		{
			Replace a = new Replace();
			FunctionContext functionContext = new FunctionContext();

			// The anchored pattern matches the whole alphanumeric input once, so the printed
			// result is five spaces between the brackets.
			functionContext.setAttribute("regex", "^([a-z]|[A-Z]|[0-9])*");
			functionContext.setAttribute("replacement", "     ");

			String msg = a.invoke( functionContext, "0123456789dfdfs" );
			System.out.println( "["+msg+"]" );
		}
		catch( Exception e) 
		{
			e.printStackTrace();
		}
	}
}
