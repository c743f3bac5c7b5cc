/*
 * Pads a string to a target length taken from the context's length attribute. It uses a pad string
 * (default "0") on the left unless direction is "right". Input already at or beyond the length is
 * returned unchanged, and without a length attribute nothing is done.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class Enpad extends AbstractFunction
{
	public Enpad()
	{
	}

	public Enpad( String type )
	{
		super(type);
	}

	public String invoke( String msg ) throws FunctionException
	{
		return msg;
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		// Length may be a String or an Integer. A non-numeric String throws NumberFormatException
		// rather than FunctionException.
		Object length = functionContext.getAttribute( "length" );
		
		if( length != null )
		{
			int len = 0;
			
			if( (length instanceof String) )
			{
				len = Integer.parseInt( (String)length );
			}
			else if( (length instanceof Integer ) )
			{
				len = (Integer)length;
			}
			else
			{
				throw new FunctionException( "This function needs length of String or Integer type.");
			}
		
			// Null input is treated as empty, so it becomes a full run of padding.
			if( msg == null )
			{
				msg = "";
			}
		
			if( msg.length() >= len )
			{
				return msg;
			}
			
			boolean isLeft = isLeft( functionContext );
			String pad = getPad( functionContext );
			
			StringBuilder sb = new StringBuilder( msg );
			
			// The pad is added once per missing character, so a multi-character pad overshoots:
			// pad "ab", length 5 and input "x" give four insertions and 9 characters.
			int padLen = len - msg.length();
			
			for( int i = 0; i < padLen; i++ )
			{
				if( isLeft )
				{
					// Inserting at index 0 each time keeps the original text at the right end.
					sb.insert( 0, pad );
				}
				else
				{
					sb.append( pad );
				}
			}
			
			return sb.toString();
		}
		
		return msg;
	}
	
	boolean isLeft( FunctionContext functionContext )
	{
		Object direction = functionContext.getAttribute( "direction" );
		
		// Only the word "right", in any case, selects right padding. Any other value or type falls
		// back to left.
		if( direction != null && (direction instanceof String) && "right".equalsIgnoreCase( (String)direction ) )
		{
			return false;
		}
		
		return true;
	}
	
	String getPad( FunctionContext functionContext )
	{
		Object pad = functionContext.getAttribute( "pad" );
		
		if( pad != null && (pad instanceof String) )
		{
			return (String)pad;
		}
		
		// A missing or non-String pad value falls back to "0".
		return "0";
	}
	
	public static void main( String[] args)
	{
		try
		{
			Enpad a = new Enpad();
			FunctionContext functionContext = new FunctionContext();
			functionContext.setAttribute("pad", "X");
			functionContext.setAttribute("length", "15");
			functionContext.setAttribute("direction", "right");
			// Pads the 12-character input with three X characters on the right to reach 15.
			String msg = a.invoke( functionContext, "234567890123" );
			System.out.println( msg );
		}
		catch( Exception e) 
		{
			e.printStackTrace();
		}
	}
}
