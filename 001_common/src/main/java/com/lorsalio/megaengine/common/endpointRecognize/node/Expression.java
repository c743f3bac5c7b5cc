/*
 * Evaluates the element's own text as a boolean XPath expression against the monitor event's
 * payload message bytes, parsed as XML. A blank expression, an event with status 'f', or an event
 * without payload or message bytes gives false.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.mobicware.core.xml.util.XPathTool;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

public class Expression extends EndpointRecognizeElement
{

    private static final long serialVersionUID = 8488600588063282795L;

    public Expression()
    {
        super("Expression");
    }

    String value;

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        // Text such as "  " trims to empty and is treated as no expression, so nothing is
        // evaluated.
        this.value = getText();
        if (this.value != null && this.value.trim().length() > 0)
        {
            // The status check runs before the payload is read, so an 'f' event is rejected even
            // if its payload would satisfy the expression.
            final char s = recognizeData.getMonitorEvent().getStatus();
            if (s == 'f')
            {
                return false;
            }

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
                        // An XPathExpressionException is logged as a warning, and the method then
                        // falls through to false instead of throwing.
                        getLogger().logp(Level.WARNING, Expression.class.getName(), "recognize", "", e);
                    }
                }
            }
        }
        return false;
    }
}
