/*
 * Matches an event against the direction named by the value attribute, compared ignoring case:
 * "all" matches any event, "inbound" matches events whose type is 's', and "outbound" matches
 * events whose type is 'i'.
 */
package com.lorsalio.megaengine.common.endpointRecognize.node;

import com.lorsalio.megaengine.common.endpointRecognize.RecognizeData;
import com.lorsalio.megaengine.common.monitor.MonitorEvent;

public class Direction extends EndpointRecognizeElement
{

    private static final long serialVersionUID = -5116503857919988263L;

    public Direction()
    {
        super("Direction");
    }

    String value;

    public static final String ALL = "all";

    public static final String INBOUND = "inbound";

    public static final String OUTBOUND = "outbound";

    @Override
    public boolean recognize(final RecognizeData recognizeData)
    {
        // A missing attribute, or any other value such as "both", falls through to the final
        // false.
        this.value = getAttribute("value");
        if (this.value != null)
        {
            if (this.value.equalsIgnoreCase(ALL))
            {
                return true;
            }
            else if (this.value.equalsIgnoreCase(INBOUND))
            {
                // Only the inbound and outbound branches read the monitor event, so "all" matches
                // without touching it.
                final MonitorEvent monitorEvent = recognizeData.getMonitorEvent();
                final char t = monitorEvent.getType();
                if (t == 's')
                {
                    return true;
                }
                return false;
            }
            else if (this.value.equalsIgnoreCase(OUTBOUND))
            {
                final MonitorEvent monitorEvent = recognizeData.getMonitorEvent();
                final char t = monitorEvent.getType();
                if (t == 'i')
                {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

}
