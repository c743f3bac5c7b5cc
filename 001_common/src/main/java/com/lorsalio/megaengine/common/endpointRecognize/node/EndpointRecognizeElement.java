/*
 * Base of the recognizers in this package: the constructor puts each element in NS_URI, and each
 * subclass implements recognize to say whether the given RecognizeData matches.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.mobicware.core.xom.extensible.ElementExtension;

import java.util.logging.Logger;

public abstract class EndpointRecognizeElement extends ElementExtension
{

    private static final long serialVersionUID = 3700292093827245960L;

    public static final String NS_URI = "http://megaware.lorsalio.com/endpointRecognize";

    public EndpointRecognizeElement(final String localName)
    {
        super(localName);
        setNamespaceURI(NS_URI);
    }

    public abstract boolean recognize(final RecognizeData recognizeData);

    /**
     * Stays null until setLogger is called; the XPath-based recognizers call getLogger when an
     * expression fails to evaluate.
     */
    Logger logger = null;

    public void setLogger(final Logger logger)
    {
        this.logger = logger;
    }

    public Logger getLogger()
    {
        return this.logger;
    }

}
