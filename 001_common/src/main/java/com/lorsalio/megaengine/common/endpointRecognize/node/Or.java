/*
 * Matches as soon as any child recognizer matches, evaluating children in order and skipping the
 * rest after the first match; if each child fails it returns false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Or extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 8070302426496409247L;

    public Or()
    {
        super("Or");
    }

    EndpointRecognizeElement[] recognizeChildren;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.recognizeChildren = getChildElementExtensibles(EndpointRecognizeElement.class);

        if (this.recognizeChildren != null && this.recognizeChildren.length > 0)
        {
            for (int i = 0; i < this.recognizeChildren.length; i++)
            {
                if (this.recognizeChildren[i].recognize(recognizeData))
                {
                    return true;
                }
            }
            return false;
        }
        // With a null or empty child list the result is true, the same as And's empty case.
        return true;
    }
}
