package com.mobicware.immp.event;

import com.mobicware.process.event.AbstractEvent;

// Stand-in for the engine's IMMP notify event (not served by any registry): an alert of a node,
// with its type, level and message as attributes and the node name as child text.
public class NotifyEvent extends AbstractEvent {

    private static final long serialVersionUID = 1L;

    public static final String LISTENER_NAME = "notify";

    public NotifyEvent() {
        super("notify");
        setAttribute("listenerName", LISTENER_NAME);
    }
}
