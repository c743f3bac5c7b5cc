/*
 * Builds a string of flags from a list of positions. A copy of TcpFileConstants.PUNCH_CARD is
 * marked with '1' at each listed 1-based position, then cut to a length read from the session's
 * input message. Empty input short-circuits to an empty string before the session is touched.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.common.tcp.file.TcpFileConstants;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;
import com.mobicware.process.runtime.variable.VariableInstance;
import com.mobicware.process.session.Session;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class GeneratePunchCard extends AbstractFunction
{
    public String invoke( String msg ) throws FunctionException
    {
        return msg;
    }

    public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
    {
        String dataPunchCard = "";
        // Cloned so the marks never alter the shared constant array.
        char _punchCard[] = TcpFileConstants.PUNCH_CARD.clone();
        
        if( StringUtil.isEmpty( msg ) )
        {
        	return dataPunchCard;
        }
        
        Session session = (Session)functionContext.getAttribute( "session" );
        VariableInstance inputVariable = session.getInputVariableInstance();

        int lastSeq = 0;
        try
        {
            String checkSeq = inputVariable.evaluateString( "//body/text()" );

            if( StringUtil.isEmpty(checkSeq) )
                throw new FunctionException( "InputVariable Header info is not exist Error!!" );

            // Characters at indices 4 to 6 of the body text, trimmed, give the card length. The
            // body must therefore be at least 7 characters long, and that slice must be numeric.
            lastSeq = Integer.parseInt( checkSeq.substring(4, 7).trim() );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw new FunctionException(e);
        }

        // Newlines and tabs become commas, so all three act as separators. StringUtils.split drops
        // empty tokens, so "1,,3" yields two entries.
        msg = msg.replaceAll( "\n", "," );
        msg = msg.replaceAll("\t", ",");
        String seqArray[] = StringUtils.split( msg, ',' );

        for( String seq : seqArray )
        {
            // Non-numeric tokens map to -1 and, like 0, are skipped. A position beyond the array
            // length throws ArrayIndexOutOfBoundsException.
            int punchSeq = NumberUtil.toInt(seq, -1);
            if( punchSeq > 0 )
                _punchCard[punchSeq-1] = '1';
        }

        // For example, input "2\n5" with length 4 marks indices 1 and 4, then keeps indices 0 to
        // 3, so the mark for position 5 is cut off.
        _punchCard = ArrayUtils.subarray(_punchCard, 0, lastSeq );
        return new String( _punchCard );
    }
}
