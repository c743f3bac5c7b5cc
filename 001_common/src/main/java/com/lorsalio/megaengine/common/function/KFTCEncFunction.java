/*
 * Encodes a non-empty input through KFTCEncUtil and returns the resulting bytes as text. Empty or
 * null input raises FunctionException.
 */
package com.lorsalio.megaengine.common.function;

import com.lorsalio.megaengine.util.kftc.KFTCEncUtil;
import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

public class KFTCEncFunction extends AbstractFunction
{
    public String invoke( String msg ) throws FunctionException
    {
        return msg;
    }

    public String invoke( FunctionContext functionContext, String msg ) throws FunctionException
    {
        if( StringUtil.isEmpty( msg ) )
            throw new FunctionException("Input Data is not valid ["+msg+"]");

        byte[] encPassword = KFTCEncUtil.encode( msg );

        // new String(byte[]) decodes with the platform default charset, so the returned text
        // depends on that setting.
        return new String( encPassword );
    }

}
