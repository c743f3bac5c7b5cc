package com.mobicware.immp;

import com.mobicware.process.event.Event;

// Stand-in for the engine's IMMP event handler contract (not served by any registry).
public interface EventHandler {

    String getListenerName();

    void onEvent(Event event);
}
