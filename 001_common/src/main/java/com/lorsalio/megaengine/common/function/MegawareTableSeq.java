/*
 * Maps a date to a table name through DB_InstanceEventUtil.getTableName. The calendar starts at
 * the current time and, when a date string is supplied, is first set to that parsed date. The
 * parse pattern comes from the dateFormat attribute and defaults to yyyy-MM-dd.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.common.util.DB_InstanceEventUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MegawareTableSeq extends AbstractFunction
{
    public String invoke( String msg ) throws FunctionException
	{
		return msg;
	}

    @Override
    public String invoke(FunctionContext functionContext, String date) throws FunctionException
    {
        Calendar calendar = GregorianCalendar.getInstance();
        // An empty or null date leaves the calendar at the current time.
        if(StringUtil.isNotEmpty(date)){
            SimpleDateFormat format = null;
            Object dateForamt = functionContext.getAttribute("dateFormat");
            if(dateForamt != null){
                // A non-String dateFormat fails the cast with ClassCastException. An invalid
                // pattern makes SimpleDateFormat throw IllegalArgumentException.
                format = new SimpleDateFormat((String) dateForamt);
            }else
            format = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // parse reads only as much text as the pattern needs, so "2017-02-20 20:01:01"
                // under the default pattern gives midnight of that day and the time part is
                // ignored.
                Date inputDate = format.parse(date);
                calendar.setTimeInMillis(inputDate.getTime());
            } catch (ParseException e) {
                // Unparsable dates are reported with the input text and the parser's message.
                throw new FunctionException("Input Data is not valid ["+date+"]\n\n"+e.getMessage()+"\n");
            }
        }
        return DB_InstanceEventUtil.getTableName(calendar);
    }

    public static void main(String[] args) {
        MegawareTableSeq curTable = new MegawareTableSeq();
        FunctionContext functionContext = new FunctionContext();
        functionContext.setAttribute("dateFormat", "yyyy-MM-dd HH:mm:ss");
        String tableName = curTable.invoke(functionContext, "2017-02-20 20:01:01");
        System.out.println("TableName ====>"+tableName);
    }
}
