/*
 * Matches when the host from RecognizeData contains the value attribute as a case-sensitive
 * substring; a missing attribute or host gives false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Host extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 2215283134631749667L;

    public Host()
    {
        super("Host");
    }

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.value = getAttribute("value");
        if (this.value != null)
        {
            final String host = recognizeData.getHost();
            // Substring matching means a value of "example" matches host "api.example.org".
            if (host != null && host.contains(this.value))
            {
                return true;
            }
        }
        return false;
    }

}
