package com.mobicware.immp.event;

import com.mobicware.process.event.AbstractEvent;

// Stand-in for the engine's IMMP response event (not served by any registry): an element whose
// listenerName attribute names the service listener it is meant for.
public class ResponseEvent extends AbstractEvent {

    private static final long serialVersionUID = 1L;

    public ResponseEvent() {
        super("response");
    }

    public String getListenerName() {
        return getAttribute("listenerName");
    }

    public void setListenerName(String listenerName) {
        setAttribute("listenerName", listenerName);
    }
}
