/*
 * Matches when the node string from RecognizeData equals the value attribute ignoring case, so
 * "Node1" matches "node1"; a missing attribute or node gives false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;

public class Node extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 6629100056578556835L;

    public Node()
    {
        super("Node");
    }

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        this.value = getAttribute("value");
        if (this.value != null)
        {
            final String node = recognizeData.getNode();
            // Unlike Host and Path, the whole string must be equal; a substring is not enough.
            if (node != null && node.equalsIgnoreCase(this.value))
            {
                return true;
            }
        }
        return false;
    }

}
