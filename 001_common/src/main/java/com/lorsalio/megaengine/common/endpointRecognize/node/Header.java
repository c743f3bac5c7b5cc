/*
 * Matches when the text of its Expression child, evaluated as a boolean XPath expression, holds
 * against the header bytes from getHeader2 parsed as XML. It reads only the child's text and never
 * calls Expression.recognize, so the status check there does not apply here.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.mobicware.core.xml.util.XPathTool;
import com.mobicware.core.xom.extensible.ElementExtensible;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

public class Header extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 5078149536257101223L;

    public Header()
    {
        super("Header");
    }

    String value = getText();

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        // The child is looked up by the name "Expression"; without it, or with blank text, the
        // result is false.
        ElementExtensible expression = getChildElementExtensible(Expression.class.getSimpleName());
        this.value = expression == null ? null : expression.getText();
        if (this.value != null && this.value.trim().length() > 0)
        {
            final byte[] header = recognizeData.getHeader2();
            if (header != null)
            {
                // TODO: handle binary
                try
                {
                    // TODO:Optimize, try cache the compiled recognize express
                    return XPathTool.evaluateBoolean(new InputSource(new ByteArrayInputStream(header)),
                            this.value);
                }
                catch (final XPathExpressionException e)
                {
                    // An XPathExpressionException is logged as a warning and the method then
                    // returns false.
                    getLogger().logp(Level.WARNING, Header.class.getName(), "recognize", "", e);
                }
            }
        }
        return false;
    }
}
