/*
 * Hands out a counter that wraps at a maximum, is zero-filled to a fixed width, and restarts from
 * 1 once the calendar day passes a stored boundary. Each call first checks, under the instance's
 * write lock, whether the current time has reached NEXT_DAY. If so, it resets the counter and
 * moves the boundary a day ahead. It then increments atomically outside the lock.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.time.DateUtils;

public class DailyResetSequence extends AbstractFunction
{
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock writeLock = rwl.writeLock();

    /**
     * This counter is static, so every instance shares it, while NEXT_DAY and the lock belong to
     * each instance. A reset by any instance zeroes the value seen by all of them.
     */
    static AtomicInteger seq = new AtomicInteger(0);
    private Date NEXT_DAY;

	final int MAX_VALUE;
    /**
     * Width used by the one-argument invoke for zero filling.
     */
    final int LENGTH;

	public DailyResetSequence()
	{
		MAX_VALUE = 9999999;
        LENGTH = 7;
        // The first reset boundary is one day after construction.
        NEXT_DAY = DateUtils.addDays( DateUtil.getCurrentDate() , 1);
	}

    public DailyResetSequence(int maxValue)
	{
	    MAX_VALUE=maxValue;
        // The width is the digit count of the maximum: 9999999 gives 7 and 999 gives 3.
        LENGTH = String.valueOf( maxValue ).length();
        NEXT_DAY = DateUtils.addDays( DateUtil.getCurrentDate() , 1);
    }
	
	public DailyResetSequence( String type )
	{
		super(type);
        MAX_VALUE=9999999;
        LENGTH = 7;
        NEXT_DAY = DateUtils.addDays( DateUtil.getCurrentDate() , 1);
	}
	
	public String getNextVal()
	{
		return String.valueOf(getNextValue());
	}
	

	public String invoke( String msg ) throws FunctionException
	{
		return StringUtil.fillZero(String.valueOf(getNextValue()), LENGTH );
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		// The length attribute must be a numeric String. A missing value makes Integer.parseInt
		// throw NumberFormatException.
		int length = Integer.parseInt( (String) functionContext.getAttribute( "length" ) );
		return StringUtil.fillZero(String.valueOf(getNextValue()), length );
	}
	
	protected int getNextValue()
	{
        writeLock.lock();
        try {
            Date curDate = Calendar.getInstance().getTime();
            // reset on the next day, or later if no value was taken that day
            if( DateUtils.isSameDay( curDate , NEXT_DAY ) || curDate.after( NEXT_DAY ) )
            {
                // Setting 0 rather than 1 lets the increment below hand out 1 as the first value
                // of the new day.
                seq.set(0);
                NEXT_DAY = DateUtils.addDays( curDate , 1);
            }
        }
        finally
        {
            writeLock.unlock();
        }

		// When the counter equals MAX_VALUE the next value is 1, so with the default maximum
		// 9999999 is followed by 1, never 0.
		return seq.updateAndGet(cur -> (cur == MAX_VALUE) ? 1 : cur + 1);
	}
	

	public static void main( String[] args )
	{
		try
		{
			// Submits 100 tasks to a 100-thread pool to exercise concurrent calls on one instance.
			final DailyResetSequence sfmiSeq = new DailyResetSequence( 9999999);
			ExecutorService service = Executors.newFixedThreadPool(100);
			
			for (int i = 0; i < 100;i++)
			{
				service.submit(new Runnable()
				{
					public void run()
					{
						System.out.println( sfmiSeq.getNextVal());
					}
				});
			}
			
			service.shutdown();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
