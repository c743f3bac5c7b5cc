/*
 * Matches when the value attribute, parsed as an int, equals the event's port and that port is
 * positive, so a port of 0 never matches.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Port extends EndpointRecognizeElement
{

    private static final long serialVersionUID = -1144386439922911161L;

    public Port()
    {
        super("Port");
    }

    int value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric attribute,
        // and it reaches the caller.
        this.value = Integer.parseInt(getAttribute("value"));
        final int port = recognizeData.getPort();
        if (port > 0 && this.value == port)
        {
            return true;
        }
        return false;
    }
}
