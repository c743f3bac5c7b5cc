package com.mobicware.immp.event;

import com.mobicware.process.event.AbstractEvent;

// Stand-in for the engine's IMMP request event (not served by any registry): an element whose
// listenerName attribute names the service listener it is meant for.
public class RequestEvent extends AbstractEvent {

    private static final long serialVersionUID = 1L;

    public RequestEvent() {
        super("request");
    }

    public String getListenerName() {
        return getAttribute("listenerName");
    }

    public void setListenerName(String listenerName) {
        setAttribute("listenerName", listenerName);
    }
}
