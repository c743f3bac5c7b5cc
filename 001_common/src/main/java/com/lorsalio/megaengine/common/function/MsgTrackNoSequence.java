/*
 * Returns a counter that increases by one per call and wraps to 1, ignoring its input and context.
 * Both invoke overloads and getNextVal draw from the same source.
 */
package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.util.concurrent.atomic.AtomicInteger;

public class MsgTrackNoSequence extends AbstractFunction
{
    /**
     * Static, so all instances share one counter even when built with different maximums.
     */
    static AtomicInteger seq = new AtomicInteger(0);

	final int MAX_VALUE;

    public MsgTrackNoSequence(final int maxValue)
	{
	    MAX_VALUE=maxValue;
    }
	
	public MsgTrackNoSequence(final String type )
	{
		super(type);
        // Type-based construction fixes the maximum at 99999.
        MAX_VALUE=99999;
	}
	
	public String getNextVal()
	{
		return String.valueOf(getNextValue());
	}
	

	public String invoke( String msg ) throws FunctionException
	{
		return String.valueOf(getNextValue());
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		return String.valueOf(getNextValue());
	}
	
	protected int getNextValue()
	{
		// The wrap test is an exact match on this instance's MAX_VALUE: with 99999, the value
		// after 99999 is 1.
		return seq.updateAndGet(cur -> (cur == MAX_VALUE) ? 1 : cur + 1);
	}
	

	public static void main( String[] args )
	{
		try
		{
			final MsgTrackNoSequence sfmiSeq = new MsgTrackNoSequence( 99999);

			for (int i = 0; i < 100;i++)
			{
				System.out.println( sfmiSeq.getNextVal());
			}
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
