/*
 * Matches when the text of its Expression child, evaluated as a boolean XPath expression, holds
 * against the monitor event's payload message parsed as XML. It reads only the child's text and
 * never calls Expression.recognize, so events with status 'f' are not rejected here the way
 * Expression rejects them. A missing child, blank text, missing payload or missing message bytes
 * all give false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.mobicware.core.xml.util.XPathTool;
import com.mobicware.core.xom.extensible.ElementExtensible;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

public class Message extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 2091057422108983053L;

    public Message()
    {
        super("Message");
    }

    EndpointRecognizeElement[] recognizeChildren;

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        ElementExtensible expression = getChildElementExtensible(Expression.class.getSimpleName());
        // Text such as "  " trims to empty and counts as no expression.
        this.value = expression == null ? null : expression.getText();
        if (this.value != null && this.value.trim().length() > 0)
        {
            final MonitorEventMsg eventMsg = recognizeData.getMonitorEvent().getPayload();
            if (eventMsg != null)
            {
                final byte[] msg = eventMsg.getMessage();
                if (msg != null)
                {
                    // TODO: handle binary
                    try
                    {
                        // TODO:Optimize, try cache the compiled recognize express
                        return XPathTool.evaluateBoolean(new InputSource(new ByteArrayInputStream(msg)),
                                this.value);
                    }
                    catch (final XPathExpressionException e)
                    {
                        // An XPathExpressionException is logged as a warning and the method then
                        // returns false.
                        getLogger().logp(Level.WARNING, Message.class.getName(), "recognize", "", e);
                    }
                }
            }
        }
        return false;
    }
}
