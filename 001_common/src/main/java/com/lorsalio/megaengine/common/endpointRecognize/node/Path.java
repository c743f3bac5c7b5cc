/*
 * Matches when the path from RecognizeData contains the value attribute as a case-sensitive
 * substring, so "/orders" matches "/api/orders/42"; a missing attribute or path gives false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Path extends EndpointRecognizeElement
{

    private static final long serialVersionUID = -888470601980499658L;

    public Path()
    {
        super("Path");
    }

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.value = getAttribute("value");
        final String path = recognizeData.getPath();
        if (this.value != null && path != null && path.contains(this.value))
        {
            return true;
        }
        return false;
    }
}
