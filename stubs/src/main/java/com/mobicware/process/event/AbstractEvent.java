/*
 * Stand-in for the process runtime's event base (not served by any registry):
 * the base that the project's event types extend.
 */
package com.mobicware.process.event;

public abstract class AbstractEvent extends Event {

    private static final long serialVersionUID = 1L;

    public AbstractEvent(String localName) {
        super(localName);
    }
}
