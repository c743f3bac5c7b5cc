/*
 * Inverts the result of its child recognizer. Without a child it yields false rather than true, so
 * an empty Not never matches.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Not extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 4637267832963221281L;

    public Not()
    {
        super("Not");
    }

    EndpointRecognizeElement recognizeChild;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        // Fetched again on every call, like the children of And and Or.
        this.recognizeChild = getChildElementExtensible(EndpointRecognizeElement.class);
        if (this.recognizeChild != null)
        {
            return !this.recognizeChild.recognize(recognizeData);
        }
        return false;
    }
}
