/*
 * Increments a numeric string by one and keeps its width. For example, "0099" parses to 99,
 * becomes 100, and is zero-filled back to 4 characters. The context overload just delegates.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import org.apache.commons.lang3.StringUtils;

public class AddOneSequence extends AbstractFunction
{
	public String invoke(String msg) throws FunctionException
	{
		// Empty or null input is returned as it is.
		if(StringUtils.isEmpty(msg))
			return msg;
		
    	int len = msg.length();
    	// Non-numeric text falls back to 0 through NumberUtil.toInt, so "AB" yields 1, padded to
    	// length 2.
    	int seq = NumberUtil.toInt(msg, 0) + 1;
    	
		return StringUtil.fillZero(String.valueOf(seq), len);
	}

	@Override
	public String invoke(FunctionContext functionContext, String msg) throws FunctionException
	{
		return invoke(msg);
	}
}
