/*
 * Stand-in for the process runtime's event (not served by any registry): an event that is an
 * XML element; listeners each receive their own copy made by cloneEvent().
 */
package com.mobicware.process.event;

import com.mobicware.core.xom.extensible.ElementExtension;

public abstract class Event extends ElementExtension {

    private static final long serialVersionUID = 1L;

    protected Event(String localName) {
        super(localName);
    }

    public Event cloneEvent() throws CloneNotSupportedException {
        return (Event) clone();
    }
}
