/*
 * Root of a recognizer tree: recognize hands the data to the one child recognizer that
 * getChildElementExtensible returns and passes its result up, or yields false when there is no
 * such child. init adds one XOMBuilder entry per name in CLZ_NAMES, pairing the QName in the
 * shared recognizer namespace with the class path in this package.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.mobicware.core.xom.builder.XOMBuilder;

import javax.xml.namespace.QName;

public class EndpointRecognize extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 6173596329176224016L;

    public EndpointRecognize()
    {
        super("EndpointRecognize");
    }

    EndpointRecognizeElement recognizeChild;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {

        // Unlike And and Or, which treat an empty child list as a match, the root with no child
        // never matches.
        this.recognizeChild = getChildElementExtensible(EndpointRecognizeElement.class);

        if (this.recognizeChild != null)
        {
            return this.recognizeChild.recognize(recognizeData);
        }
        return false;
    }

    /**
     * Each entry serves both as the XML local name and as the simple class name, which matches
     * what each constructor passes to super; a recognizer class left out of this list gets no
     * entry from init.
     */
    final static String[] CLZ_NAMES = {
    EndpointRecognize.class.getSimpleName(),
            And.class.getSimpleName(),
            Or.class.getSimpleName(),
            Not.class.getSimpleName(),
            Direction.class.getSimpleName(),
            Header.class.getSimpleName(),
            Host.class.getSimpleName(),
            Message.class.getSimpleName(),
            Expression.class.getSimpleName(),
            Node.class.getSimpleName(),
            Path.class.getSimpleName(),
            Port.class.getSimpleName(),
            Protocol.class.getSimpleName(),
    };

    public static void init()
    {
        // The package prefix gives the class path: "Port" becomes
        // "com.lorsalio.megaengine.common.endpointRecognize.node.Port". So every listed class must
        // live in this package.
        final String baseClzPath = EndpointRecognize.class.getPackage().getName() + '.';

        for (int i = 0; i < CLZ_NAMES.length; i++)
        {
            final String name = CLZ_NAMES[i];
            final String clzPath = baseClzPath + name;
            XOMBuilder.addClassInfo(new QName(EndpointRecognizeElement.NS_URI, name), clzPath);
        }
    }
}
