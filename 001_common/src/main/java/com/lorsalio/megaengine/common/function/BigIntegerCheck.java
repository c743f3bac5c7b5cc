/*
 * For the context-based call, normalizes a string to integer form. Empty input becomes "0",
 * anything with a decimal point passes through untouched, a valid integer is re-rendered by
 * BigInteger, and unparsable text becomes an empty string.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.math.BigInteger;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class BigIntegerCheck  extends AbstractFunction
{
    static Logger logger = LoggerFactory.getLogger(BigIntegerCheck.class);

    public String invoke(String msg) throws FunctionException
	{
    	if(StringUtils.isEmpty(msg))
			return msg;
		
		return msg;
	}

	@Override
	public String invoke(FunctionContext functionContext, String msg) throws FunctionException
	{
		try
		{
			if (StringUtil.isEmpty( msg ) )
			{
				return "0";
			}

			// The decimal check comes before any parsing, so "23823333974.32420" is returned
			// verbatim without validation.
			if (msg.contains(".") == true)
			{
				return msg;
			}

			// Round-tripping through BigInteger drops a leading plus sign and leading zeros, so
			// "+007" returns "7".
			BigInteger bi = new BigInteger(msg);

			return String.valueOf(bi);
		}
		catch(Exception e)
		{
			logger.fine("BigIntegerCheck Function : [" + msg + "] is not biginteger type messaged" );
			// Clearing msg and calling the one-argument invoke returns that empty string rather
			// than "0", because that overload returns empty input unchanged.
			msg = "";
			return invoke(msg);
		}
	}

	public static void main(String[] args)
	{

		BigIntegerCheck bc = new BigIntegerCheck();
		FunctionContext functionContext = new FunctionContext();
		String m = bc.invoke(functionContext, "23823333974.32420");

		System.out.println("[" + m + "]");



	}
}
