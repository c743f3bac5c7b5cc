/*
 * Converts a highest sequence number into the count of 100-item blocks it spans, rounding up. The
 * input must be a non-empty integer string, or a FunctionException is raised.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class CalcBlockSequence extends AbstractFunction
{
    @Override
    public String invoke(String msg) throws FunctionException
    {
        return msg;
    }

    @Override
    public String invoke(FunctionContext functionContext, String msg) throws FunctionException
    {
        int maxSeq = 0;

        if( StringUtil.isEmpty(msg) )
        {
            throw new FunctionException("Input Data is not valid ["+msg+"]");
        }

        try
        {
            maxSeq= Integer.parseInt( msg );
        }
        catch( NumberFormatException e )
        {
            throw new FunctionException("Input Data is not integer ["+msg+"]");
        }

        // Integer division plus a remainder check gives a ceiling: 250 yields 2 and then 3, while
        // 200 stays 2. For negative input the remainder is never positive, so -150 yields -1.
        int maxBlockSeq = maxSeq/100;

        if( (maxSeq%100) > 0 )
            maxBlockSeq++;

        return String.valueOf( maxBlockSeq );
    }
}
