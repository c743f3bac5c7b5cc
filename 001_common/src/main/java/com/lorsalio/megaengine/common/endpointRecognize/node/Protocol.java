/*
 * Matches when the value attribute, lowercased, equals the protocol from RecognizeData exactly; a
 * missing attribute or protocol gives false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Protocol extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 2039253337867654672L;

    public Protocol()
    {
        super("Protocol");
    }

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.value = getAttribute("value");
        if (this.value != null && recognizeData.getProtocol() != null)
        {
            // Only the attribute is lowercased, so value "HTTP" matches protocol "http" but not
            // "HTTP".
            if (this.value.toLowerCase().equals(recognizeData.getProtocol()))
            {
                return true;
            }
        }
        return false;
    }
}
