/*
 * Produces a formatted timestamp string. The one-argument call formats the current time as
 * yyyyMMddHHmmss. The context call reads optional format, field and amount attributes, shifts the
 * current time by a calendar offset when field is present, and formats the result through
 * DateUtil.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.date.CalendarUtil;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class CurrentDate extends AbstractFunction
{
	private static final String DEFAULT_DATEFORMAT = "yyyyMMddHHmmss";
	
    static Logger logger = LoggerFactory.getLogger( CurrentDate.class  );

    public CurrentDate()
    {
    }

    public CurrentDate( String type )
	{
		super(type);
	}
    
	public String invoke( String msg ) throws FunctionException
	{
		return DateUtil.getDateFormat(DEFAULT_DATEFORMAT );
	}

	public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
	{
		// All three attributes are optional. Amount is read only when field is set, and both are
		// converted by CalendarUtil rather than used directly.
		Object format = functionContext.getAttribute( "format" );
		Object field = functionContext.getAttribute( "field" );
		Object amount = functionContext.getAttribute( "amount" );
		
		// A non-null format must be a String, otherwise the cast throws ClassCastException.
		if( format != null )
			format = (String)format;
		else
			format = DEFAULT_DATEFORMAT;
		
		long date = 0;
		
		// Without a field, the amount attribute is ignored and the plain current time is used.
		if( field == null )
		{
			date = System.currentTimeMillis();
		}
		else
		{
			// Calendar.add rolls larger fields as needed, so a negative day offset on the first of
			// a month lands on the previous month's last day.
			Calendar cal = GregorianCalendar.getInstance();
			cal.add( CalendarUtil.getCalendarField( field ), CalendarUtil.getCalendarAmount( amount ) );
			date = cal.getTimeInMillis();
		}
		
		String retValue = DateUtil.getDateFormat(date, (String)format );
		
        // Guarding the log call avoids building the message string when finest logging is off.
        if (Log.isFinestEnabled(logger))
        {
            logger.finest( "format ["+format+"] field ["+field+"] amout ["+amount+"] ==> Return ["+retValue+"]" );
        }
    
		return retValue;
	}

	public static void main( String[] args)
	{
		try
		{
			CurrentDate a = new CurrentDate();
			FunctionContext functionContext = new FunctionContext();
			functionContext.setAttribute("format", "yyyyMMdd");
			functionContext.setAttribute("field", "date");
			functionContext.setAttribute("amount", "-1");
			String msg = a.invoke( functionContext, null );
			System.out.println( msg );
		}
		catch( Exception e) 
		{
			e.printStackTrace();
		}
	}

}
