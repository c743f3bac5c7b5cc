/*
 * Evaluates each recognizer child in order and matches only if all of them match, stopping at the
 * first child that fails; a null or empty child list counts as a match.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class And extends EndpointRecognizeElement
{

    private static final long serialVersionUID = -5780489152349729088L;

    public And()
    {
        super("And");
    }

    /**
     * Refilled from the element's children on every recognize call, so it only holds the children
     * of the latest evaluation.
     */
    EndpointRecognizeElement[] recognizeChildren;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.recognizeChildren = getChildElementExtensibles(EndpointRecognizeElement.class);

        if (this.recognizeChildren != null)
        {
            for (int i = 0; i < this.recognizeChildren.length; i++)
            {
                if (!this.recognizeChildren[i].recognize(recognizeData))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
