/*
 * Looks up interface metadata stored in the session under System.InterfaceMeta. The key attribute
 * is used either as a single key or as a comma-separated pair of keys. A missing session is an
 * error, while missing metadata yields null.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.session.Session;

import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class InterfaceMetaFunction extends AbstractFunction
{
    static Logger logger = LoggerFactory.getLogger( InterfaceMetaFunction.class  );

	public InterfaceMetaFunction()
	{
	}

	public InterfaceMetaFunction( String type )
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
		
		InterfaceMeta ifMeta = (InterfaceMeta)session.getAttribute( "System.InterfaceMeta" );
		
		if( ifMeta == null )
		{
			return null;
		}
		
		String value = (String)functionContext.getAttribute( "key" );
		
		if( StringUtils.isNotEmpty( value ) )
		{
			// String.split drops trailing empty parts, so "a," counts as one key. Three or more
			// parts, or an empty or missing key, fall through and return msg unchanged.
			String[] args = value.split( "," );
			
			switch( args.length )
			{
			case 1:
				// One part queries the metadata directly, and two parts go to the related lookup
				// with both parts.
				return ifMeta.getMetaValue( args[0] );
			case 2:
				return ifMeta.getRelatedMetaValue( args[0], args[1] );
			default:
				break;
			}
		}

		return msg;
	}

	public static void main( String[] args )
	{
	}

}
