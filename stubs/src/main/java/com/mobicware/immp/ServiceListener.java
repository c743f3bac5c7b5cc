package com.mobicware.immp;

import com.mobicware.process.event.Event;

// Stand-in for the engine's IMMP service listener contract (not served by any registry).
public interface ServiceListener {

    String getListenerName();

    Event onService(Event request);
}
